/*
 * Mutable holder for one public int, starting at -1 until assigned.
 */
package com.a.b.c.d.values;

public class IntSlot2 {

	public int value;
	
	public IntSlot2() {
		value = -1;
	}
	
}
