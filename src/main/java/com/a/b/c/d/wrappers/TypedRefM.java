/*
 * MessageEvent that keeps its message cast to Bundle2 and throws ClassCastException for other
 * types; setBundle replaces the stored bundle that getBundle returns.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Bundle2;

public class TypedRefM extends MessageEvent {
	
	private Bundle2 bundle;
	
	public TypedRefM(Message2 message) {
		super(message);
		bundle = (Bundle2) message;
	}

	public void setBundle(Bundle2 bundle) {
		this.bundle = bundle;
	}

	public Bundle2 getBundle() {
		return bundle;
	}
	
}
