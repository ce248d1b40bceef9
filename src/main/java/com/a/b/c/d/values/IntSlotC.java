/*
 * Public int holder that defaults to -1, or is set directly through the second constructor.
 */
package com.a.b.c.d.values;

public class IntSlotC {

	public int value;
	
	public IntSlotC() {
		value = -1;
	}
	
	public IntSlotC(int value) {
		this.value = value;
	}
	
}
