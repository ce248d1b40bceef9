/*
 * Mutable holder for one public int, starting at -1 until assigned.
 */
package com.a.b.c.d.values;

public class IntSlotH {

	public int value;
	
	public IntSlotH() {
		value = -1;
	}
	
}
