package com.app.core.protocol.event;

import com.app.core.protocol.Packet;

/**
 * The body of a received DATA frame, handed to the listeners of its code.
 */
public class DataEvent {

    private Packet payload;

    public DataEvent(Packet payload) {
        this.payload = payload;
    }

    public Packet getPayload() {
        return payload;
    }
}
