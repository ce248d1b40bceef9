package com.app.core.protocol.index;

/**
 * CountHolder
 */
public class CountHolder {

    /**
     * Value holds int
     */
    public int value;

    /**
     * Constructor
     */
    public CountHolder() {
        // A value of -1 marks that no count has been set.
        this.value = -1;
    }
}
