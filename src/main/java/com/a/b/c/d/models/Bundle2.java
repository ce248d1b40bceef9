/*
 * Holds a title, an author and a TwelveFieldRecord setting as a Message2, with in-place clearing
 * and a copy that gets its own setting record. Title and author stay null from construction until
 * set or cleared.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.app.protocol.record.TwelveFieldRecord;

public class Bundle2 implements Message2 {

	private String title;
	private String author;
	private TwelveFieldRecord setting;

	public Bundle2() {
		setting = new TwelveFieldRecord();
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

	public TwelveFieldRecord getSetting() {
		return setting;
	}

	public void setSetting(TwelveFieldRecord setting) {
		this.setting = setting;
	}
	
	/**
	 * Blanks both strings and all twelve setting fields in place, so anyone holding the record
	 * from getSetting sees the empty values.
	 */
	public void clearBundle() {
		title = "";		
		author = "";
		setting.setFieldTwelve("");
		setting.setFieldSeven("");
		setting.setFieldEight("");
		setting.setFieldEleven("");
		setting.setFieldOne("");
		setting.setFieldFive("");
		setting.setFieldNine("");
		setting.setFieldTen("");
		setting.setFieldTwo("");
		setting.setFieldFour("");
		setting.setFieldThree("");
		setting.setFieldSix("");
	}
	
	public Object clone() {
		return copyBundle();
	}
	
	public Bundle2 copyBundle() {
		Bundle2 bundle = new Bundle2();
		
		bundle.setAuthor(author);
		bundle.setTitle(title);
		// Builds a fresh record from the current one instead of passing on the same reference.
		bundle.setSetting( new TwelveFieldRecord(setting) );
		
		return bundle;
	}
	
}
