package com.a.b.c.e.config;

public class Record21 extends RecordBase {
	public Record21() {
		super(1, 21);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
}
