package com.a.b.c.e.config;

public class Record29 extends RecordBase {
	public Record29() {
		super(1, 29);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
}
