/*
 * Callback type that receives a sender object and a DataPayload.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.DataPayload;

/**
 * Data handler
 */
public interface DataHandler {

    public void handle(final Object sender, final DataPayload data);
}
