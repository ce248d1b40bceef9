/*
 * Accumulates bytes in a growable array and returns a copy of them. Bytes are added raw or
 * escaped, where escaping writes 0x10 twice, and appendLong writes a long as eight escaped bytes,
 * low byte first. Once the size passes 32 KiB, further appends are silently dropped.
 */
package com.app.core.protocol;

import com.a.b.util.ArrayUtils;

public class ByteBuilder {

    /**
     * Size above which further bytes are dropped
     */
    private final int limit = 32 * 1024;

    /**
     * Capacity is current capacity
     */
    private int capacity;

    /**
     * Data holds byte data
     */
    private byte data[];

    /**
     * Size
     */
    private int size;

    /**
     * Constructor
     */
    public ByteBuilder() {

        this.capacity = 1024;
        this.data = new byte[this.capacity];
    }

    /**
     * Resets the builder
     */
    public void reset() {

        this.capacity = 1024;
        this.size = 0;
        // Capacity and array go back to the starting 1024.
        this.data = ArrayUtils.resizeBytes(this.data, this.capacity);
    }

    public void append(final byte b) {

        // The check is strict, so the size can reach the limit plus one before appends stop.
        if (this.size > this.limit) {

            return;
        }

        // Grows by 32 once fewer than four free slots remain, which leaves room for the two bytes
        // an escaped 0x10 takes.
        if (this.size + 3 >= this.capacity) {

            this.capacity += 32;
            this.data = ArrayUtils.resizeBytes(this.data, this.capacity);
        }

        this.data[this.size] = b;
        ++this.size;
    }

    /**
     * Appends the 8 bytes of a long, least significant first, each escaped
     */
    public void appendLong(final long l) {
        // Example: 0x0110 gives 10 10 01 00 00 00 00 00 00, nine bytes, because the low byte 0x10
        // is doubled.
        this.appendEscaped((byte) (l & 0xFF));
        this.appendEscaped((byte) (l >> 8 & 0xFF));
        this.appendEscaped((byte) (l >> 16 & 0xFF));
        this.appendEscaped((byte) (l >> 24 & 0xFF));
        this.appendEscaped((byte) (l >> 32 & 0xFF));
        this.appendEscaped((byte) (l >> 40 & 0xFF));
        this.appendEscaped((byte) (l >> 48 & 0xFF));
        this.appendEscaped((byte) (l >> 56 & 0xFF));

    }

    /**
     * @return size of data
     */
    public int getSize() {
        return this.size;
    }

    public void appendEscaped(final byte b) {

        if (this.size > this.limit) {

            return;
        }

        if (this.size + 3 >= this.capacity) {

            this.capacity += 32;
            this.data = ArrayUtils.resizeBytes(this.data, this.capacity);
        }

        if (b == 0x10) {

            //  special character is written twice
            this.data[this.size++] = b;
        }

        this.data[this.size] = b;
        ++this.size;
    }

    /**
     * @return byte array
     */
    public byte[] toByteArray() {

        final byte[] result = new byte[this.size];
        System.arraycopy(this.data, 0, result, 0, this.size);

        return result;
    }
}
