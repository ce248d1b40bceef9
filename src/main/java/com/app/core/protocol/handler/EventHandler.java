/*
 * Callback type that receives a sender object and an AckPacket.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.AckPacket;

/**
 * Event handler
 */
public interface EventHandler {

    public void handle(final Object sender, final AckPacket data);
}
