package com.a.b.c.e.config;

public class Record34 extends RecordBase {
	public Record34() {
		super(2, 34);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
}
