/*
 * Mutable holder for one public char, starting at 0xFFFF until assigned.
 */
package com.a.b.c.d.values;

public class CharSlot {

	public char value;
	
	public CharSlot() {
		value = 0xFFFF;
	}
	
}
