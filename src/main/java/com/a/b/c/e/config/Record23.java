package com.a.b.c.e.config;

public class Record23 extends RecordBase {
	public Record23() {
		super(1, 23);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
}
