/*
 * Base message holding a type, a code and an ordered list of string items, which subclasses
 * presize and then read or write by index.
 */
package com.app.protocol.message;

import com.app.core.protocol.api.Message2;
import com.a.b.c.f.list.TypedList;
import com.a.b.util.collect.ObjectList;

public class MessageBase implements Message2 {
	protected String type; // Message type
	protected String code; // Message code
	protected TypedList<String> items; // Data items
	
	private void initItems() {
		items = new TypedList<String>();
	}
	
	public MessageBase() { initItems(); }
	
	/**
	 * Adds size empty strings. For example, 2 gives slots 0 and 1, which later set calls can
	 * replace.
	 */
	public MessageBase(int size) {
		initItems();
		for (int i = 0; i < size; i ++)
			items.add("");
	}
	
	/**
	 * Fills a new list of its own, so adding to or clearing this record's items leaves the
	 * source's list unchanged.
	 */
	public MessageBase(MessageBase message) {
		initItems();
		this.type = message.getType();
		this.code = message.getCode();
		items.clear();
		
		TypedList<String> itemsToCopy = new TypedList<String>(message.getItems());
		int itemCount = itemsToCopy.size();
		
		for (int i = 0; i < itemCount; i ++) 
			items.add(itemsToCopy.get(i));
	}

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }

	public ObjectList getItems() { return items; }
	
	public void addItem(String item) {
		items.add(item);
	}
	
	public int itemCount() {
		return items.size();
	}
	
	/**
	 * Sets type and code to empty strings, not null, and drops all items, so itemCount returns 0.
	 */
	public void reset() {
		this.type = "";
		this.code = "";
		items.clear();
	}
}
