/*
 * Message2 holding a start and an end string, both empty at construction and after clearRange;
 * setKey and setStatus forward to setStart and setEnd.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;

public class Range implements Message2 {

	private String start;
	private String end;
	
	public Range() {
		start = "";
		end = "";
	}
	
	public String getStart() {
		return start;
	}
	
	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}
	
	public void setEnd(String end) {
		this.end = end;
	}
	
	/** The bridge's name for setStart (the key). */
	public void setKey(String key) { setStart(key); }
	
	/** The bridge's name for setEnd (the status flag). */
	public void setStatus(String status) { setEnd(status); }
	
	public void clearRange() {
		start = "";
		end = "";
	}
	
	public Object clone() {
		return copyRange();
	}
	
	/**
	 * Returns a new Range carrying the same two strings, unaffected by later setters on this one.
	 */
	public Range copyRange() {
		Range range = new Range();
		range.start = start;
		range.end = end;
		return range;
	}
	
}
