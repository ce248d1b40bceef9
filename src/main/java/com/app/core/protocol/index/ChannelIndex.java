/*
 * Mutable holder for one public int channel index, which the no-argument constructor sets to -1.
 */
package com.app.core.protocol.index;

/**
 * ChannelIndex
 */
public class ChannelIndex {

    /**
     * Value
     */
    public int value;

    /**
     * ChannelIndex
     */
    public ChannelIndex() {

        this.value = -1;
    }

    public ChannelIndex(final int value) {

        this.value = value;
    }
}
