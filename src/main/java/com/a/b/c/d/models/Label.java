/*
 * Message2 holding one string value that is null until set; clearValue blanks it to an empty
 * string, and copyLabel duplicates it.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;

public class Label implements Message2 {

	private String value;
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public void clearValue() {
		value = "";
	}
	
	public Label copyLabel() {
		Label label = new Label();
		label.value = value;
		return label;
	}
	
	public Object clone() {
		return copyLabel();
	}
	
}
