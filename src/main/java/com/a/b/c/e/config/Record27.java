package com.a.b.c.e.config;

public class Record27 extends RecordBase {
	public Record27() {
		super(19, 27);
	}

	public void setCell0(String cell) { cells.set(0, cell); }
	public void setCell1(String cell) { cells.set(1, cell); }
	public void setCell2(String cell) { cells.set(2, cell); }
	public void setCell3(String cell) { cells.set(3, cell); }
	public void setCell4(String cell) { cells.set(4, cell); }
	public void setCell5(String cell) { cells.set(5, cell); }
	public void setCell6(String cell) { cells.set(6, cell); }
	public void setCell7(String cell) { cells.set(7, cell); }
	public void setCell8(String cell) { cells.set(8, cell); }
	public void setCell9(String cell) { cells.set(9, cell); }
	public void setCell10(String cell) { cells.set(10, cell); }
	public void setCell11(String cell) { cells.set(11, cell); }
	public void setCell12(String cell) { cells.set(12, cell); }
	public void setCell13(String cell) { cells.set(13, cell); }
	public void setCell14(String cell) { cells.set(14, cell); }
	public void setCell15(String cell) { cells.set(15, cell); }
	public void setCell16(String cell) { cells.set(16, cell); }
	public void setCell17(String cell) { cells.set(17, cell); }
	public void setCell18(String cell) { cells.set(18, cell); }
}
