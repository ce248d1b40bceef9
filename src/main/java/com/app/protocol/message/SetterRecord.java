/*
 * Write-side twelve-slot message with type "0" and code "11", filled through one setter per slot.
 */
package com.app.protocol.message;

public class SetterRecord extends MessageBase {
	/**
	 * super(12) creates slots 0 to 11 as empty strings, which lets each setter replace an existing
	 * slot by index.
	 */
	public SetterRecord() {
		super(12);
		this.type = "0";
		this.code = String.valueOf(11);
	}
	
	public void setItem0(String item) { items.set(0, item); }
	public void setItem1(String item) { items.set(1, item); }
	public void setItem2(String item) { items.set(2, item); }
	public void setItem3(String item) { items.set(3, item); }
	public void setItem4(String item) { items.set(4, item); }
	
	public void setItem5(String item) { items.set(5, item); }
	public void setItem6(String item) { items.set(6, item); }
	public void setItem7(String item) { items.set(7, item); }
	public void setItem8(String item) { items.set(8, item); }
	public void setItem9(String item) { items.set(9, item); }
	
	public void setItem10(String item) { items.set(10, item); }
	public void setItem11(String item) { items.set(11, item); }
}
