/*
 * Mutable holder for a single public int whose initial value is -1.
 */
package com.a.b.c.d.values;

public class IntSlotI {

	public int value;
	
	public IntSlotI() {
		value = -1;
	}
	
}
