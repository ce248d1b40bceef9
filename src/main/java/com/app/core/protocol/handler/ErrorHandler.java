/*
 * Callback type that receives a sender object and an ErrorInfo.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.ErrorInfo;

/**
 * Error handler
 */
public interface ErrorHandler {

    public void handle(final Object sender, final ErrorInfo task);
}
