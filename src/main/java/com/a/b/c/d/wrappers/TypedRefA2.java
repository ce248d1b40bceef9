/*
 * MessageEvent that casts its message to Session and returns it from getSession; a message of any
 * other type throws ClassCastException.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Session;

public class TypedRefA2 extends MessageEvent {

	private Session session;
	
	public TypedRefA2(Message2 message) {
		super(message);
		session = (Session)message;
	}

	public Session getSession() {
		return session;
	}
	
}
