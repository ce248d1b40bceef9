package com.app.core.protocol.event;

import java.util.EventObject;

/**
 * The session's socket was closed.
 */
public class DataPayload extends EventObject {

    public DataPayload(Object source) {
        super(source);
    }
}
