/*
 * FieldList whose constructors set count to "1": two blank items when new, otherwise copied items.
 */
package com.app.core.protocol.framed.fields;

public class OptionFields extends FieldList
{
	public OptionFields()
	{
		super(2, 1);
	}

	public OptionFields(FieldList reallyOptionFields)
	{
		super(reallyOptionFields);
		count = String.valueOf(1);
	}

	public String getSecondItem()
	{
		return items.get(1);
	}

}
