/*
 * Callback type that receives a sender object and GroupInfo.
 */
package com.app.core.protocol.handler;

import com.app.core.protocol.event.GroupInfo;

/**
 * Group handler
 */
public interface GroupHandler {

    public void handle(final Object sender, final GroupInfo groupInfo);
}
