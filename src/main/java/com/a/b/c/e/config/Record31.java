package com.a.b.c.e.config;

public class Record31 extends RecordBase {
	public Record31() {
		super(3, 31);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
	public void setCell2(String cell) { cells.set(2, cell); }
}
