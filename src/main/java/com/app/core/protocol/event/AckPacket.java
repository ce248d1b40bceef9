package com.app.core.protocol.event;

import com.app.core.protocol.ByteBuilder;

/**
 * A received ACK frame (16 10 06 ... 10 03); its bytes are not read.
 */
public class AckPacket {

    public AckPacket(ByteBuilder data) {
    }
}
