/*
 * MessageEvent that stores its message cast to Pair, throwing ClassCastException otherwise;
 * setPair later replaces the stored Pair reference.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Pair;

public class TypedRefH extends MessageEvent {
	
	private Pair pair;
	
	public TypedRefH(Message2 message) {
		super(message);
		pair = (Pair)message;
	}

	public void setPair(Pair pair) {
		this.pair = pair;
	}
	
}
