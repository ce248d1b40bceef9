/*
 * MessageEvent that keeps its message cast to Token, throwing ClassCastException otherwise;
 * setToken later replaces the stored reference.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Token;

public class TypedRefB extends MessageEvent {

	private Token token;
	
	public TypedRefB(Message2 message) {
		super(message);
		token = (Token)message;
	}

	public void setToken(Token token) {
		this.token = token;
	}
	
}
