package com.a.b.c.e.config;

public class Record12 extends RecordBase {
	public Record12() {
		super(61, 12);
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
	public void setCell19(String cell) { cells.set(19, cell); }
	public void setCell20(String cell) { cells.set(20, cell); }
	public void setCell21(String cell) { cells.set(21, cell); }
	public void setCell22(String cell) { cells.set(22, cell); }
	public void setCell23(String cell) { cells.set(23, cell); }
	public void setCell24(String cell) { cells.set(24, cell); }
	public void setCell25(String cell) { cells.set(25, cell); }
	public void setCell26(String cell) { cells.set(26, cell); }
	public void setCell27(String cell) { cells.set(27, cell); }
	public void setCell28(String cell) { cells.set(28, cell); }
	public void setCell29(String cell) { cells.set(29, cell); }
	public void setCell30(String cell) { cells.set(30, cell); }
	public void setCell31(String cell) { cells.set(31, cell); }
	public void setCell32(String cell) { cells.set(32, cell); }
	public void setCell33(String cell) { cells.set(33, cell); }
	public void setCell34(String cell) { cells.set(34, cell); }
	public void setCell35(String cell) { cells.set(35, cell); }
	public void setCell36(String cell) { cells.set(36, cell); }
	public void setCell37(String cell) { cells.set(37, cell); }
	public void setCell38(String cell) { cells.set(38, cell); }
	public void setCell39(String cell) { cells.set(39, cell); }
	public void setCell40(String cell) { cells.set(40, cell); }
	public void setCell41(String cell) { cells.set(41, cell); }
	public void setCell42(String cell) { cells.set(42, cell); }
	public void setCell43(String cell) { cells.set(43, cell); }
	public void setCell44(String cell) { cells.set(44, cell); }
	public void setCell45(String cell) { cells.set(45, cell); }
	public void setCell46(String cell) { cells.set(46, cell); }
	public void setCell47(String cell) { cells.set(47, cell); }
	public void setCell48(String cell) { cells.set(48, cell); }
	public void setCell49(String cell) { cells.set(49, cell); }
	public void setCell50(String cell) { cells.set(50, cell); }
	public void setCell51(String cell) { cells.set(51, cell); }
	public void setCell52(String cell) { cells.set(52, cell); }
	public void setCell59(String cell) { cells.set(59, cell); }
	public void setCell60(String cell) { cells.set(60, cell); }
}
