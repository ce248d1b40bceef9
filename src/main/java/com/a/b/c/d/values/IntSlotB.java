/*
 * Mutable holder for a single public int whose initial value is -1.
 */
package com.a.b.c.d.values;

public class IntSlotB {

	public int value;
	
	public IntSlotB() {
		value = -1;
	}
	
}
