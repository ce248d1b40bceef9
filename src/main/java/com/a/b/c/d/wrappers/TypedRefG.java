/*
 * MessageEvent that stores its message cast to Title, throwing ClassCastException otherwise;
 * setTitle later replaces that stored Title.
 */
package com.a.b.c.d.wrappers;

import com.app.core.protocol.api.Message2;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Title;

public class TypedRefG extends MessageEvent {

	private Title title;
	
	public TypedRefG(Message2 message) {
		super(message);
		title = (Title)message;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

}
