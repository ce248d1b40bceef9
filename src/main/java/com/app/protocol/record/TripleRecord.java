/*
 * Three-string holder; each getter returns "" where its field is null.
 */
package com.app.protocol.record;

public class TripleRecord {
	private String first;
	private String second;
	private String third;

	public TripleRecord() { }

	/**
	 * Copies via getters, so a source whose third field is null gives a copy holding "" there
	 * rather than null.
	 */
	public TripleRecord(TripleRecord copy) {
		this.first = copy.getFirst();
		this.second = copy.getSecond();
		this.third = copy.getThird();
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

	public String getThird() {
		return third == null ? "" : third;
	}

	public void setThird(String third) {
		this.third = third;
	}
}
