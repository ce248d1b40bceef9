/*
 * Pairs a short code with a payload held as a list of Byte values, and getBytes returns a new
 * array sized to that list.
 */
package com.app.core.protocol;

import com.app.core.protocol.collection.ItemList;

/**
 * Packet
 */
public class Packet {


    /**
     * Packet bytes
     */
    private ItemList<Byte> payload;

    /**
     * Packet code
     */
    private short code;

    /**
     * Packet position
     */
    private int position;

    public Packet(final byte[] bytes, final short statusCode) {
        this.payload = new ItemList<Byte>();
        this.payload.addBytes(bytes);
        this.code = statusCode;
        this.position = 0;
    }

    /**
     * @return bytes
     */
    public byte[] getBytes() {
        // The result is a new array, so callers can change it without touching the packet's list.
        final byte[] result = new byte[this.payload.size()];
        final byte[] temp = this.payload.toByteArray();
        System.arraycopy(temp, 0, result, 0, temp.length);

        return result;
    }


    /**
     * @return packet code
     */
    public short getCode() {

        return this.code;
    }
}
