/*
 * FieldList whose constructors set count to "3": two blank items when new, otherwise copied.
 */
package com.app.core.protocol.framed.fields;

public class TaggedFields extends FieldList
{
	public TaggedFields()
	{
		super(2, 3);
	}

	public TaggedFields(FieldList reallyTaggedFields)
	{
		super(reallyTaggedFields);
		count = String.valueOf(3);
	}
}
