/*
 * Read view of a 33-slot message with type "0" and code "3", exposing seven of its slots by index.
 */
package com.app.protocol.message;

public class WideRecord extends MessageBase {
	public WideRecord() {
		super(33);
		this.type = "0";
		this.code = String.valueOf(3);
	}
	
	/**
	 * Copies the source items, then forces type "0" and code "3" whatever the source held.
	 */
	public WideRecord(MessageBase message) {
		super(message);
		this.type = "0";
		this.code = String.valueOf(3);
	}
	
	public String getItem2() { return items.get(2); }
	public String getItem5() { return items.get(5); }
	public String getItem12() { return items.get(12); }
	
	public String getItem21() { return items.get(21); }
	public String getItem22() { return items.get(22); }
	public String getItem23() { return items.get(23); }
	public String getItem24() { return items.get(24); }
}
