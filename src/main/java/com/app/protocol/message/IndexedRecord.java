/*
 * Read-only view of a 26-slot message with type "0" and code "11". Each getter returns one fixed
 * slot by index.
 */
package com.app.protocol.message;

public class IndexedRecord extends MessageBase {
	/**
	 * super(26) fills slots 0 to 25 with empty strings.
	 */
	public IndexedRecord() {
		super(26);
		this.type = "0";
		this.code = String.valueOf(11);
	}
	
	/**
	 * Items come from the source message, and then type and code are forced to "0" and "11".
	 * getItem24 needs a source with at least 25 items.
	 */
	public IndexedRecord(MessageBase message) {
		super(message);
		this.type = "0";
		this.code = String.valueOf(11);
	}

	public String getItem0() { return items.get(0); }

	public String getItem1() { return items.get(1); }
	public String getItem2() { return items.get(2); }
	public String getItem3() { return items.get(3); }
	public String getItem4() { return items.get(4); }
	public String getItem5() { return items.get(5); }
	public String getItem6() { return items.get(6); }
	public String getItem7() { return items.get(7); }
	public String getItem8() { return items.get(8); }
	public String getItem9() { return items.get(9); }

	public String getItem10() { return items.get(10); }
	public String getItem11() { return items.get(11); }
	public String getItem12() { return items.get(12); }
	public String getItem13() { return items.get(13); }
	public String getItem14() { return items.get(14); }

	public String getItem16() { return items.get(16); }
	public String getItem20() { return items.get(20); }
	public String getItem24() { return items.get(24); }
}
