/*
 * Message2 holding one text string that starts empty, can be cleared back to empty, and is
 * duplicated into a new Title by copyTitle and clone.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;

public class Title implements Message2 {

	private String text;
	
	public Title() {
		text = "";
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public void clearText() {
		text = "";
	}
	
	public Title copyTitle() {
		Title title = new Title();
		title.text = text;
		return title;		
	}
	
	public Object clone() {
		return copyTitle();
	}
	
}
