/*
 * MessageEvent that casts its message to Profile for getProfile; a message of another type throws
 * ClassCastException here.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Profile;

public class TypedRefC extends MessageEvent {

	private Profile profile;
	
	public TypedRefC(Message2 message) {
		super(message);
		profile = (Profile)message;
	}

	public Profile getProfile() {
		return profile;
	}
	
}
