/*
 * Holds a name and a list of PairRecord entries as a Message2, plus a 128-entry string array that
 * is carried into copies.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.app.protocol.record.PairRecord;
import com.a.b.c.f.list.TypedList;
import com.a.b.util.collect.ObjectList;

public class Catalog implements Message2 {
	
	private String name;

	private TypedList<PairRecord> entries;
	private String[] slots;
	
	public Catalog() {
		slots = new String[128];
		entries = new TypedList<PairRecord>();
		// Must come after the list is created, since clearCatalog calls entries.clear().
		clearCatalog();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the live list, so additions made through it change this catalog; copyCatalog fills
	 * its new catalog this way.
	 */
	public ObjectList getEntries() {
		return entries;
	}

	public void clearCatalog() {
		name = "";
		entries.clear();		
	}
	
	public Object clone() {
		return copyCatalog();
	}
	
	public Catalog copyCatalog() {
		Catalog catalog = new Catalog();
		catalog.setName(name);
	
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			catalog.getEntries().add( new PairRecord(entries.get(i)) );
		}

		count = slots.length;
		// Copies the array element by element, so the copy keeps its own array rather than sharing
		// this one.
		for (int i = 0; i < count; i++) {
			catalog.slots[i] = slots[i];
		}
		
		return catalog;
	}
	
}
