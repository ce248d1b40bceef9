/*
 * Mutable holder for one public int row index, which the no-argument constructor sets to -1.
 */
package com.app.core.protocol.index;

/**
 * RowIndex
 */
public class RowIndex {

    /**
     * Value
     */
    public int value;

    /**
     * RowIndex
     */
    public RowIndex() {

        this.value = -1;
    }

    public RowIndex(final int value) {

        this.value = value;
    }
}
