/*
 * Two-slot message with type "0" and code "21". setItem0 and setItem1 replace its empty-string
 * slots.
 */
package com.app.protocol.message;

public class Record21 extends MessageBase {
	public Record21() {
		super(2);
		this.type = "0";
		this.code = String.valueOf(21);
	}
	
	public void setItem0(String item) { items.set(0, item); }
	public void setItem1(String item) { items.set(1, item); }
}
