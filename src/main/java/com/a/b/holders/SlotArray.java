/*
 * Holds a fixed array of 20 NamedValue slots, filled by index through putSlot.
 */
package com.a.b.holders;

import com.trading.app.data.model.NamedValue;
import com.a.b.util.WrapperBase;

/**
 * 固定20个槽位的数组
 */
public class SlotArray extends WrapperBase {
    /**
     * The field is public, so code can also write slots directly and bypass putSlot's index check.
     */
    public NamedValue[] slots;

    public SlotArray() {
        this.slots = new NamedValue[20];
    }

    /**
     * 设置指定槽位，超出范围的索引被忽略
     */
    public void putSlot(int index, NamedValue val) {
        // Negative indices pass this check and throw ArrayIndexOutOfBoundsException at the array
        // store.
        if (index >= 20) return;
        slots[index] = val;
    }

    public NamedValue[] getSlots() {
        return slots;
    }
}
