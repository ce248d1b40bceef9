/*
 * Holds a title, an author and an EightFieldRecord of tags as a Message2. The tags record is
 * created once and never replaced, so callers edit it through getTags.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.app.protocol.record.EightFieldRecord;

public class Profile implements Message2 {

	private String title;
	private String author;
	private EightFieldRecord tags;
	
	public Profile() { 
		super();
		tags = new EightFieldRecord();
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

	/**
	 * Returns the live record, not a copy, so changes made to it show in this profile.
	 */
	public EightFieldRecord getTags() {
		return tags;
	}
	
	/**
	 * Title and author stay null from construction until they are set or cleared here; the eight
	 * tag fields are blanked on the existing record.
	 */
	public void clearProfile() {		
		title = "";		
		author = "";
		tags.setFieldOne("");
		tags.setFieldTwo("");
		tags.setFieldThree("");
		tags.setFieldFour("");
		tags.setFieldFive("");
		tags.setFieldSix("");
		tags.setFieldSeven("");
		tags.setFieldEight("");
	}
	
	public Profile copyProfile() {
		Profile profile = new Profile();
		
		profile.title = title;
		profile.author = author;
		// The tag fields are copied into the copy's own record, so the two profiles stay independent.
		profile.tags.setFieldOne(tags.getFieldOne());
		profile.tags.setFieldTwo(tags.getFieldTwo());
		profile.tags.setFieldThree(tags.getFieldThree());
		profile.tags.setFieldFour(tags.getFieldFour());
		profile.tags.setFieldFive(tags.getFieldFive());
		profile.tags.setFieldSix(tags.getFieldSix());
		profile.tags.setFieldSeven(tags.getFieldSeven());
		profile.tags.setFieldEight(tags.getFieldEight());
		
		return profile;
	}
	
	public Object clone() {
		return copyProfile();
	}
	
}
