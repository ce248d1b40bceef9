package com.app.core.protocol.event;

import java.util.EventObject;

/**
 * The session is ready (identity exchanged).
 */
public class ChangeData extends EventObject {

    public ChangeData(Object source) {
        super(source);
    }
}
