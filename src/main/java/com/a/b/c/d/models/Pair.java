/*
 * Message2 holding two strings that start as empty strings and are cleared back to them. setKey
 * and setStatus forward to the two setters, and copyPair returns a separate Pair with the same
 * values.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;

public class Pair implements Message2 {

	private String first;
	private String second;
	
	public Pair() {
		first = "";		
		second = "";
	}

	public String getFirst() {
		return first;
	}
	
	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}
	
	public void setSecond(String second) {
		this.second = second;
	}
	
	/** The bridge's name for setFirst (the key). */
	public void setKey(String key) { setFirst(key); }
	
	/** The bridge's name for setSecond (the status flag). */
	public void setStatus(String status) { setSecond(status); }
	
	/**
	 * Resets to the same empty state the constructor sets up.
	 */
	public void clearPair() {
		first = "";
		second = "";
	}
	
	public Object clone() {
		return copyPair();
	}
	
	public Pair copyPair() {
		Pair pair = new Pair();
		pair.first = first;
		pair.second = second;
		return pair;
	}
	
}
