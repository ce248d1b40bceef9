package com.a.b.c.e.config;

public class Record18 extends RecordBase {
	public Record18() {
		super(2, 18);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
}
