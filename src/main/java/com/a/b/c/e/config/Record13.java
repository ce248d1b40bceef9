package com.a.b.c.e.config;

public class Record13 extends RecordBase {
	public Record13() {
		super(4, 13);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
	public void setCell2(String cell) { cells.set(2, cell); }
	public void setCell3(String cell) { cells.set(3, cell); }
}
