/*
 * Message2 holding one name that is null until set; clearName blanks it, and copyToken or clone
 * return a new Token with the same name.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;

public class Token implements Message2 {

	private String name;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void clearName() {
		name = "";
	}
	
	public Token copyToken() {
		Token token = new Token();
		token.name = name;
		return token;
	}
	
	public Object clone() {
		return copyToken();
	}
	
}
