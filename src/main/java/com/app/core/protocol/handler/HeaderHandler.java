/*
 * Callback type that receives a sender object and a DataEvent.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.DataEvent;

/**
 * Header handler
 */
public interface HeaderHandler {

    public void handle(final Object sender, final DataEvent header);
}
