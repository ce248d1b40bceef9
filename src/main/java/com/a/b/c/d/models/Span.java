/*
 * Message2 holding a begin and a finish string, both empty at construction and after clearSpan;
 * setKey and setStatus forward to setBegin and setFinish.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;

public class Span implements Message2 {

	private String begin;
	private String finish;
	
	public Span() {
		begin = "";
		finish = "";
	}

	public String getBegin() {
		return begin;
	}
	
	public void setBegin(String begin) {
		this.begin = begin;
	}
	
	public String getFinish() {
		return finish;
	}
	
	public void setFinish(String finish) {
		this.finish = finish;
	}
	
	/** The bridge's name for setBegin (the key). */
	public void setKey(String key) { setBegin(key); }
	
	/** The bridge's name for setFinish (the status flag). */
	public void setStatus(String status) { setFinish(status); }
	
	public void clearSpan() {
		begin = "";
		finish = "";
	}
	
	public Object clone() {
		return copySpan();
	}
	
	/**
	 * Returns a new Span with the same two strings, so later setters on either object leave the
	 * other unchanged.
	 */
	public Span copySpan() {
		Span span = new Span();
		
		span.begin = begin;		
		span.finish = finish;
		
		return span;
	}
	
}
