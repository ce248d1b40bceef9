/*
 * Another read view of a 33-slot message with type "0" and code "3", with getters for a wider set
 * of slots.
 */
package com.app.protocol.message;

public class WideRecordExt extends MessageBase {
	/**
	 * super(33) gives slots 0 to 32 as empty strings.
	 */
	public WideRecordExt() {
		super(33);
		this.type = "0";
		this.code = String.valueOf(3);
	}
	
	/**
	 * Here the slot count follows the source, not 33, so getItem28 needs at least 29 source items.
	 * Type and code are reset after copying.
	 */
	public WideRecordExt(MessageBase message) {
		super(message);
		this.type = "0";
		this.code = String.valueOf(3);
	}
	
	public String getItem2() { return items.get(2); }
	
	public String getItem3() { return items.get(3); }
	public String getItem4() { return items.get(4); }
	public String getItem5() { return items.get(5); }
	public String getItem6() { return items.get(6); }
	
	public String getItem9() { return items.get(9); }
	public String getItem10() { return items.get(10); }
	public String getItem11() { return items.get(11); }
	public String getItem12() { return items.get(12); }
	
	public String getItem14() { return items.get(14); }
	public String getItem15() { return items.get(15); }
	public String getItem16() { return items.get(16); }
	public String getItem19() { return items.get(19); }
	public String getItem20() { return items.get(20); }
	
	public String getItem21() { return items.get(21); }
	public String getItem23() { return items.get(23); }
	public String getItem28() { return items.get(28); }
}
