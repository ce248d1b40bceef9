/*
 * MessageEvent that stores its message cast to Setting, throwing ClassCastException when given any
 * other type.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Setting;

public class TypedRefF extends MessageEvent {

	private Setting setting;

	public TypedRefF(Message2 message) {
		super(message);
		setting = (Setting)message;
	}
	
}
