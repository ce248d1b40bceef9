/*
 * Callback type that receives a sender object and ChangeData.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.ChangeData;

/**
 * Change handler
 */
public interface ChangeHandler {

    public void handle(final Object sender, final ChangeData data);
}
