package com.a.b.c.e.config;

public class Record06 extends RecordBase {
	public Record06() {
		super(2, 6);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
}
