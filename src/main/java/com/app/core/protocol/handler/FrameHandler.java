/*
 * Callback type that receives a sender object and FrameData.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.FrameData;

/**
 * Frame handler
 */
public interface FrameHandler {

    public void handle(final Object sender, final FrameData frameData);
}
