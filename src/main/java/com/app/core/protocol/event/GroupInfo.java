package com.app.core.protocol.event;

import com.app.core.protocol.ByteBuilder;

/**
 * A received NAK frame (16 10 15 ... 10 03); its bytes are not read.
 */
public class GroupInfo {

    public GroupInfo(ByteBuilder data) {
    }
}
