package com.app.core.protocol.framed.fields;

import com.app.core.protocol.api.Message2;
import com.a.b.c.f.list.TypedList;

/**
 * Holds a tag, a count string and an ordered list of string items; count is kept as text, not
 * validated.
 */
public class FieldList implements Message2
{
	protected TypedList<String> items;
	protected String tag;
	protected String count;

	public String getCount()
	{
		return count;
	}

	public void setTag(String value)
	{
		this.tag = value;
	}

	public TypedList<String> getItems()
	{
		return items;
	}

	public void setCount(String value)
	{
		count = value;
	}

	/**
	 * Creates an empty list with tag "0".
	 */
	public FieldList()
	{
		// A new list's count is null, but clear sets it to "".
		initItems();
		tag = "0";
	}

	/**
	 * Creates a list of size empty items with tag "0" and the given type as count.
	 */
	public FieldList(int size, int type)
	{
		initItems();
		tag = "0";
		count = String.valueOf(type);
		for (int u = 0; u < size; u++)
		{
			items.add("");
		}
	}

	/**
	 * Copies tag, count and items from another list.
	 */
	public FieldList(FieldList copy)
	{
		initItems();
		tag = copy.tag;
		count = copy.count;
		// The list is new here, so clear has no effect; items are shared strings, not deep-copied.
		items.clear();
		TypedList<String> inItems = copy.getItems();
		for (int u = 0, size = inItems.size(); u < size; u++)
		{
			items.add(inItems.get(u));
		}
	}

	private void initItems()
	{
		items = new TypedList<String>();
	}

	/**
	 * Clear all the fields in this list.
	 */
	public void clear()
	{
		tag = "";
		count = "";
		items.clear();
	}

	/**
	 * Adds an item to the items in this fields.
	 */
	public void addItem(String item)
	{
		items.add(item);
	}
}
