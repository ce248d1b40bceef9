/*
 * Holds a title, author and notes, all starting as empty strings, plus a list of TripleRecord
 * pages as a Message2. copySession gives the copy its own page records.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.app.protocol.record.TripleRecord;
import com.a.b.c.f.list.TypedList;
import com.a.b.util.collect.ObjectList;

public class Session implements Message2 {

	private String title;
	private String author;
	private String notes;
	private TypedList<TripleRecord> pages;
	
	public Session() {
		title = "";
		author = "";
		notes = "";
		pages = new TypedList<TripleRecord>();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public Object clone() {
		return copySession();
	}

	/**
	 * Returns the live page list, so callers add or remove pages on this session directly.
	 */
	public ObjectList getPages() {
		return pages;
	}
	
	public void clearSession() {
		title = "";		
		author = "";
		notes = "";
		pages.clear();
	}
	
	public Session copySession() {
		Session session = new Session();
		
		session.title = title;
		session.author = author;
		session.notes = notes;
		
		// Each page goes through the TripleRecord constructor that takes a record, so the copy's
		// list holds new objects, not this session's.
		int count = pages.size();
		for (int i = 0; i < count; i++) {
			session.pages.add( new TripleRecord(pages.get(i)) );
		}
		
		return session;
	}

}
