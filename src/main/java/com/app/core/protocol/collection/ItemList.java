package com.app.core.protocol.collection;

import com.a.b.c.f.list.TypedList;
import com.a.b.util.collect.Sequence;

/**
 * Typed list used for listener lists and packet bytes.
 */
public class ItemList<E> extends TypedList<E> {

    public ItemList() {
    }

    public ItemList(Sequence sequence) {
        super(sequence);
    }

    /** Appends each byte as a Byte element. */
    public void addBytes(byte[] bytes) {
        for (byte b : bytes) {
            add(b);
        }
    }

    /** The Byte elements as an array; empty, not null, for an empty list. */
    public byte[] toByteArray() {
        byte[] bytes = toBytes();
        return bytes == null ? new byte[0] : bytes;
    }

    /** Removes by index (ObjectList.remove takes an element). */
    public void remove(int index) {
        removeAt(index);
    }
}
