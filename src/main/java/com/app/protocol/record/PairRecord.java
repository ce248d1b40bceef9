/*
 * Two-string holder whose getters turn null into "".
 */
package com.app.protocol.record;

public class PairRecord {
	private String first;
	private String second;

	public PairRecord() { }

	/**
	 * Reads through the getters, so a null field in copy becomes "" here.
	 */
	public PairRecord(PairRecord copy) {
		this.first = copy.getFirst();
		this.second = copy.getSecond();
	}

	public String getFirst() {
		return first == null ? "" : first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second == null ? "" : second;
	}

	public void setSecond(String second) {
		this.second = second;
	}
}
