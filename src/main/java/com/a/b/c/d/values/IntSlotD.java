/*
 * Mutable holder for one public int, starting at -1 until assigned.
 */
package com.a.b.c.d.values;

public class IntSlotD {

	public int value;
	
	public IntSlotD() {
		value = -1;
	}
	
}
