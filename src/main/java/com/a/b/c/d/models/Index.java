/*
 * Keeps a list of up to 20 distinct names and a list of IntSlotC entries as a Message2, with
 * separate clearing for the names alone or for both lists.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.a.b.c.d.values.IntSlotC;
import com.a.b.c.f.list.TypedList;
import com.a.b.util.collect.ObjectList;

public class Index implements Message2 {
	
	private TypedList<String> names;
	private TypedList<IntSlotC> entries;
	
	public Index() {
		names = new TypedList<String>();
		entries = new TypedList<IntSlotC>();
	}
	
	public ObjectList getNames() {
		return names;
	}
	
	/**
	 * Returns false and adds nothing for a name already present, a full list of 20 names, or null;
	 * with 20 names stored, a 21st distinct name is refused.
	 */
	public boolean addName(String name) {
		if (names.contains(name)) {
			return false;	
		}
		if (names.size() == 20) {
			return false;
		}
		if (name == null) {
			return false;
		}
		
		names.add(name);
		
		return true;
	}
	
	public boolean addEntry(IntSlotC entry) {
		// Unlike addName, there is no size cap or null check here.
		if (entries.contains(entry)) {
			return false;	
		}
		
		entries.add(entry);
		
		return true;
	}

	public ObjectList getEntries() {
		// Returns a new ObjectList built from entries, unlike getNames, which returns the live
		// list.
		return new ObjectList(entries);
	}

	public void clearIndex() {
		names.clear();
		entries.clear();
	}
	
	public Object clone() {
		return copyIndex();
	}
	
	public Index copyIndex() {
		Index index = new Index();
		index.entries.addAll(entries);
		index.names.addAll(names);
		return index;
	}

	public void clearNames() {
		names.clear();
		
	}
	
}
