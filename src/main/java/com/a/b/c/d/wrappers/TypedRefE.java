/*
 * MessageEvent that keeps its message cast to Label in a package-visible field; other message
 * types throw ClassCastException.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Label;

public class TypedRefE extends MessageEvent {

	Label label;
	
	public TypedRefE(Message2 message) {
		super(message);
		label = (Label)message;
	}

}
