package com.a.b.c.e.config;

public class Record04 extends RecordBase {
	public Record04() {
		super(5, 4);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
	public void setCell2(String cell) { cells.set(2, cell); }
	public void setCell3(String cell) { cells.set(3, cell); }
	public void setCell4(String cell) { cells.set(4, cell); }
}
