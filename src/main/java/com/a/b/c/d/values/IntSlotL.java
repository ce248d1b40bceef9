/*
 * Mutable holder for one public int, starting at -1 until assigned.
 */
package com.a.b.c.d.values;

public class IntSlotL {

	public int value;
	
	public IntSlotL() {
		value = -1;
	}
	
}
