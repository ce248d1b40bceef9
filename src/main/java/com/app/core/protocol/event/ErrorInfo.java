package com.app.core.protocol.event;

import com.app.core.protocol.ByteBuilder;

/**
 * The server's escape frame (16 10 1B ... 10 03), unescaped: [state u8][port u16 LE].
 */
public class ErrorInfo {

    private int state;
    private int port;

    public ErrorInfo(ByteBuilder data) {
        byte[] b = data.toByteArray();
        state = b[0] & 0xFF;
        port = (b[1] & 0xFF) | (b[2] & 0xFF) << 8;
    }

    public int getState() {
        return state;
    }

    public int getPort() {
        return port;
    }
}
