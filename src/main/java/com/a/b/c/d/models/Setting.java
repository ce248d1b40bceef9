package com.a.b.c.d.models;

import com.app.core.protocol.api.Message2;
import com.a.b.c.d.values.CharSlot;

/**
 * Message holding one char flag, starting at 0xFFFF.
 */
public class Setting implements Message2 {

	private CharSlot flag;

	public Setting() {
		super();
		flag = new CharSlot();
	}
	
	public CharSlot getFlag() {
		return flag;
	}

	public void setFlag(char flag) {
		this.flag.value = flag;
	}
	
	public void resetFlag() {
		// Reset writes 'C', not the 0xFFFF the constructor sets.
		flag.value = 'C';
	}
	
	public Setting copySetting() {
		Setting setting = new Setting();
		// The flag value is copied into the copy's own CharSlot, so the two settings stay independent.
		setting.flag.value = flag.value;
		return setting;
	}
	
	public Object clone() {
		return copySetting();
	}
	
}
