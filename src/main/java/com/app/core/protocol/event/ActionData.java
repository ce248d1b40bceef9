package com.app.core.protocol.event;

import com.app.core.protocol.ByteBuilder;
import com.app.core.protocol.Packet;
import com.app.core.protocol.collection.ItemList;

/**
 * A received DATA frame: the 4 header bytes (sequence low, high, code low, high) and the
 * decrypted body. Both are copied, since the session reuses its buffers for the next frame.
 */
public class ActionData {

    private ItemList<Byte> list;
    private Packet payload;

    public ActionData(ByteBuilder header, ByteBuilder body) {
        list = new ItemList<Byte>();
        list.addBytes(header.toByteArray());
        payload = new Packet(body.toByteArray(), (short) 0);
    }

    public ItemList<Byte> getList() {
        return list;
    }

    public Packet getPayload() {
        return payload;
    }
}
