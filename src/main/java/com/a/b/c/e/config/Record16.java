package com.a.b.c.e.config;

public class Record16 extends RecordBase {
	public Record16() {
		super(3, 16);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
	public void setCell2(String cell) { cells.set(2, cell); }
}
