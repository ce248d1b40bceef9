/*
 * Mutable holder for a single public int whose initial value is -1.
 */
package com.a.b.c.d.values;

public class IntSlotE {

	public int value;
	
	public IntSlotE() {
		value = -1;
	}
	
}
