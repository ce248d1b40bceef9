/*
 * MessageEvent that hands its message to the MessageEvent constructor and declares a private Index
 * field.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Index;

public class TypedRefK extends MessageEvent {

	private Index index;
	
	public TypedRefK(Message2 message) {
		super(message);
		index = index;
	}

}
