/*
 * Mutable holder for one public int, starting at -1 until assigned.
 */
package com.a.b.c.d.values;

public class IntSlotJ {

	public int value;
	
	public IntSlotJ() {
		value = -1;
	}
	
}
