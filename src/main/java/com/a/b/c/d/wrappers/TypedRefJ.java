/*
 * MessageEvent that stores its message cast to Span, throwing ClassCastException otherwise;
 * setSpan later replaces the stored Span reference.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Span;

public class TypedRefJ extends MessageEvent {

	private Span span;
	
	public TypedRefJ(Message2 message) {
		super(message);
		span = (Span)message;
	}

	public void setSpan(Span span) {
		this.span = span;
	}
	
}
