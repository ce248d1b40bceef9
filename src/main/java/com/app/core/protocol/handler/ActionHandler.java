/*
 * Callback type that receives a sender object and ActionData.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.ActionData;

/**
 * Action handler
 */
public interface ActionHandler {

    public void handle(final Object sender, final ActionData data);
}
