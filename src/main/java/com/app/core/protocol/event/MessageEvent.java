/*
 * Wraps a Message2 for Listener.onEvent; the message is set only at construction and only read
 * afterwards.
 */
package com.app.core.protocol.event;

import com.app.core.protocol.api.Message2;
import com.a.b.util.WrapperBase;

public class MessageEvent extends WrapperBase
{
	private Message2 message;

	public MessageEvent(Message2 message)
	{
		this.message = message;
	}

	public Message2 getMessage()
	{
		return message;
	}
}
