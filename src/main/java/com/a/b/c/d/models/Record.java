/*
 * Message2 holding twenty-two string fields, A through V, each with a getter and a setter.
 * getSlots exposes fields C through V in order as an ObjectList built from a reused 20-element
 * array. Fields start null, and clearRecord sets every one to an empty string. copyRecord and
 * clone produce a new Record with the same field values.
 */
package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.a.b.util.collect.ObjectList;

public class Record implements Message2 {

	private String fieldA;
	private String fieldB;
	private String fieldC;
	private String fieldD;
	private String fieldE;
	private String fieldF;
	private String fieldG;
	private String fieldH;
	private String fieldI;
	private String fieldJ;
	private String fieldK;
	private String fieldL;
	private String fieldM;
	private String fieldN;
	private String fieldO;
	private String fieldP;
	private String fieldQ;
	private String fieldR;
	private String fieldS;
	private String fieldT;
	private String fieldU;
	private String fieldV;
	
	/**
	 * Scratch array that getSlots refills on each call. copyRecord does not copy it, because the
	 * copy refills its own array from its copied fields.
	 */
	private String[] slots;
	
	/**
	 * Only the slot array is allocated here; every field stays null until it is set or until
	 * clearRecord runs.
	 */
	public Record() {
		slots = new String[20];
	}
	
	public String getFieldA() {
		return fieldA;
	}

	public void setFieldA(String fieldA) {
		this.fieldA = fieldA;
	}

	public String getFieldB() {
		return fieldB;
	}
	
	public void setFieldB(String fieldB) {
		this.fieldB = fieldB;
	}

	public String getFieldC() {
		return fieldC;
	}
	
	public void setFieldC(String fieldC) {
		this.fieldC = fieldC;
	}
	
	public String getFieldD() {
		return fieldD;
	}
	
	public void setFieldD(String fieldD) {
		this.fieldD = fieldD;
	}
	
	public String getFieldE() {
		return fieldE;
	}
	
	public void setFieldE(String fieldE) {
		this.fieldE = fieldE;
	}

	public String getFieldF() {
		return fieldF;
	}
	
	public void setFieldF(String fieldF) {
		this.fieldF = fieldF;
	}
	
	public String getFieldG() {
		return fieldG;
	}
	
	public void setFieldG(String fieldG) {
		this.fieldG = fieldG;
	}
	
	public String getFieldH() {
		return fieldH;
	}
	
	public void setFieldH(String fieldH) {
		this.fieldH = fieldH;
	}
	
	public String getFieldI() {
		return fieldI;
	}
	
	public void setFieldI(String fieldI) {
		this.fieldI = fieldI;
	}
	
	public String getFieldJ() {
		return fieldJ;
	}
	
	public void setFieldJ(String fieldJ) {
		this.fieldJ = fieldJ;
	}
	
	public String getFieldK() {
		return fieldK;
	}
	
	public void setFieldK(String fieldK) {
		this.fieldK = fieldK;
	}
	
	public String getFieldL() {
		return fieldL;
	}
	
	public void setFieldL(String fieldL) {
		this.fieldL = fieldL;
	}
	
	public String getFieldM() {
		return fieldM;
	}
	
	public void setFieldM(String fieldM) {
		this.fieldM = fieldM;
	}
	
	public String getFieldN() {
		return fieldN;
	}
	
	public void setFieldN(String fieldN) {
		this.fieldN = fieldN;
	}
	
	public String getFieldO() {
		return fieldO;
	}
	
	public void setFieldO(String fieldO) {
		this.fieldO = fieldO;
	}
	
	public String getFieldP() {
		return fieldP;
	}
	
	public void setFieldP(String fieldP) {
		this.fieldP = fieldP;
	}
	
	public String getFieldQ() {
		return fieldQ;
	}
	
	public void setFieldQ(String fieldQ) {
		this.fieldQ = fieldQ;
	}
	
	public String getFieldR() {
		return fieldR;
	}
	
	public void setFieldR(String fieldR) {
		this.fieldR = fieldR;
	}
	
	public String getFieldS() {
		return fieldS;
	}
	
	public void setFieldS(String fieldS) {
		this.fieldS = fieldS;
	}
	
	public String getFieldT() {
		return fieldT;
	}
	
	public void setFieldT(String fieldT) {
		this.fieldT = fieldT;
	}
	
	public String getFieldU() {
		return fieldU;
	}
	
	public void setFieldU(String fieldU) {
		this.fieldU = fieldU;
	}
	
	public String getFieldV() {
		return fieldV;
	}
	
	public void setFieldV(String fieldV) {
		this.fieldV = fieldV;
	}

	/**
	 * Fields A and B are left out. Slot k holds the field at letter position k+3, so slots[0] is
	 * fieldC, slots[10] is fieldM and slots[19] is fieldV. The array is rewritten from the current
	 * fields before the list is built, so values set since the last call appear.
	 */
	public ObjectList getSlots() {
		slots[0] = fieldC;
		slots[1] = fieldD;
		slots[2] = fieldE;
		slots[3] = fieldF;
		slots[4] = fieldG;
		slots[5] = fieldH;
		slots[6] = fieldI;
		slots[7] = fieldJ;
		slots[8] = fieldK;
		slots[9] = fieldL;
		slots[10] = fieldM;
		slots[11] = fieldN;
		slots[12] = fieldO;
		slots[13] = fieldP;
		slots[14] = fieldQ;
		slots[15] = fieldR;
		slots[16] = fieldS;
		slots[17] = fieldT;
		slots[18] = fieldU;
		slots[19] = fieldV;
		return new ObjectList(slots);
	}
	
	/**
	 * Uses empty strings rather than null, so afterwards every getter returns a non-null value
	 * until a setter stores null.
	 */
	public void clearRecord() {
		fieldA = "";
		fieldB = "";
		fieldC = "";
		fieldD = "";
		fieldE = "";
		fieldF = "";
		fieldG = "";
		fieldH = "";
		fieldI = "";
		fieldJ = "";
		fieldK = "";
		fieldL = "";
		fieldM = "";
		fieldN = "";
		fieldO = "";
		fieldP = "";
		fieldQ = "";
		fieldR = "";
		fieldS = "";
		fieldT = "";
		fieldU = "";
		fieldV = "";
	}
	
	/**
	 * Strings are shared by reference, which is enough since String is immutable; the new Record's
	 * slot array holds nulls until its getSlots runs.
	 */
	public Record copyRecord() {
		Record rec = new Record();
		
		rec.fieldA = fieldA;
		rec.fieldB = fieldB;
		rec.fieldC = fieldC;
		rec.fieldD = fieldD;
		rec.fieldE = fieldE;
		rec.fieldF = fieldF;
		rec.fieldG = fieldG;
		rec.fieldH = fieldH;
		rec.fieldI = fieldI;
		rec.fieldJ = fieldJ;
		rec.fieldK = fieldK;
		rec.fieldL = fieldL;
		rec.fieldM = fieldM;
		rec.fieldN = fieldN;
		rec.fieldO = fieldO;
		rec.fieldP = fieldP;
		rec.fieldQ = fieldQ;
		rec.fieldR = fieldR;
		rec.fieldS = fieldS;
		rec.fieldT = fieldT;
		rec.fieldU = fieldU;
		rec.fieldV = fieldV;
		
		return rec;
	}
	
	/**
	 * Delegates to copyRecord, so clone gives the same field-by-field copy.
	 */
	public Object clone() {
		return copyRecord();
	}

}
