/*
 * Mutable holder for one public int, starting at -1 until assigned.
 */
package com.a.b.c.d.values;

public class IntSlotF {

	public int value;
	
	public IntSlotF() {
		value = -1;
	}
	
}
