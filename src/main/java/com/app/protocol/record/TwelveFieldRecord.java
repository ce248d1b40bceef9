/*
 * Holder of twelve string fields with a copy constructor; getters never return null and read an
 * unset or null field as an empty string, while setters store values unchanged.
 */
package com.app.protocol.record;

public class TwelveFieldRecord {
	/**
	 * Fields start null; the getters, not the fields, carry the empty-string default.
	 */
	private String fieldOne;
	private String fieldTwo;
	private String fieldThree;
	private String fieldFour;
	private String fieldFive;
	private String fieldSix;
	private String fieldSeven;
	private String fieldEight;
	private String fieldNine;
	private String fieldTen;
	private String fieldEleven;
	private String fieldTwelve;

	/**
	 * Leaves all twelve fields null.
	 */
	public TwelveFieldRecord() { }

	/**
	 * Each field is read through its getter, so nulls in copy become "" here. A source with only
	 * fieldOne set to "a" yields a copy holding "a" and eleven empty strings. Strings are
	 * immutable, so later setter calls on either record leave the other unchanged.
	 */
	public TwelveFieldRecord(TwelveFieldRecord copy) {
		this.fieldOne = copy.getFieldOne();
		this.fieldTwo = copy.getFieldTwo();
		this.fieldThree = copy.getFieldThree();
		this.fieldFour = copy.getFieldFour();
		this.fieldFive = copy.getFieldFive();
		this.fieldSix = copy.getFieldSix();
		this.fieldSeven = copy.getFieldSeven();
		this.fieldEight = copy.getFieldEight();
		this.fieldNine = copy.getFieldNine();
		this.fieldTen = copy.getFieldTen();
		this.fieldEleven = copy.getFieldEleven();
		this.fieldTwelve = copy.getFieldTwelve();
	}

	/**
	 * Returns "" for null, so it cannot distinguish a field never set from one set to "".
	 */
	public String getFieldOne() {
		return fieldOne == null ? "" : fieldOne;
	}

	/**
	 * Accepts null, which is stored and later read back as "" by getFieldOne.
	 */
	public void setFieldOne(String fieldOne) {
		this.fieldOne = fieldOne;
	}

	public String getFieldTwo() {
		return fieldTwo == null ? "" : fieldTwo;
	}

	public void setFieldTwo(String fieldTwo) {
		this.fieldTwo = fieldTwo;
	}

	public String getFieldThree() {
		return fieldThree == null ? "" : fieldThree;
	}

	public void setFieldThree(String fieldThree) {
		this.fieldThree = fieldThree;
	}

	public String getFieldFour() {
		return fieldFour == null ? "" : fieldFour;
	}

	public void setFieldFour(String fieldFour) {
		this.fieldFour = fieldFour;
	}

	public String getFieldFive() {
		return fieldFive == null ? "" : fieldFive;
	}

	public void setFieldFive(String fieldFive) {
		this.fieldFive = fieldFive;
	}

	public String getFieldSix() {
		return fieldSix == null ? "" : fieldSix;
	}

	public void setFieldSix(String fieldSix) {
		this.fieldSix = fieldSix;
	}

	public String getFieldSeven() {
		return fieldSeven == null ? "" : fieldSeven;
	}

	public void setFieldSeven(String fieldSeven) {
		this.fieldSeven = fieldSeven;
	}

	public String getFieldEight() {
		return fieldEight == null ? "" : fieldEight;
	}

	public void setFieldEight(String fieldEight) {
		this.fieldEight = fieldEight;
	}

	public String getFieldNine() {
		return fieldNine == null ? "" : fieldNine;
	}

	public void setFieldNine(String fieldNine) {
		this.fieldNine = fieldNine;
	}

	public String getFieldTen() {
		return fieldTen == null ? "" : fieldTen;
	}

	public void setFieldTen(String fieldTen) {
		this.fieldTen = fieldTen;
	}

	public String getFieldEleven() {
		return fieldEleven == null ? "" : fieldEleven;
	}

	public void setFieldEleven(String fieldEleven) {
		this.fieldEleven = fieldEleven;
	}

	/**
	 * Follows the same null-to-empty rule as the other eleven getters.
	 */
	public String getFieldTwelve() {
		return fieldTwelve == null ? "" : fieldTwelve;
	}

	public void setFieldTwelve(String fieldTwelve) {
		this.fieldTwelve = fieldTwelve;
	}
}
