/*
 * MessageEvent that casts its message to Record for getRecord; a message of another type throws
 * ClassCastException here.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Record;

public class TypedRefL extends MessageEvent {

	private Record record;
	
	public TypedRefL(Message2 message) {
		super(message);
		record = (Record)message;
	}

	public Record getRecord() {
		return record;
	}
	
}
