package com.a.b.c.e.config;

public class Record25 extends RecordBase {
	public Record25() {
		super(1, 25);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
}
