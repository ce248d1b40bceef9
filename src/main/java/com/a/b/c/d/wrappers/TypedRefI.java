/*
 * MessageEvent that stores its message cast to Range, throwing ClassCastException otherwise;
 * setRange later replaces the stored Range reference.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Range;

public class TypedRefI extends MessageEvent {
	
	private Range range;
	
	public TypedRefI(Message2 message) {
		super(message);
		range = (Range)message;
	}

	public void setRange(Range range) {
		this.range = range;
	}

}
