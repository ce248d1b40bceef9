/*
 * Mutable holder for one public int slot index, which the no-argument constructor sets to -1.
 */
package com.app.core.protocol.index;

/**
 * SlotIndex
 */
public class SlotIndex {

    /**
     * Value
     */
    public int value;

    /**
     * SlotIndex
     */
    public SlotIndex() {

        this.value = -1;
    }

    public SlotIndex(final int value) {

        this.value = value;
    }
}
