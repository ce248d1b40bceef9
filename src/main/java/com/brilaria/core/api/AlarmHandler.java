package com.brilaria.core.api;

import com.a.b.holders.IndexLink;

public interface AlarmHandler {
    /**
     * Receives an IndexLink event together with the object that raised it.
     */
    void handle(Object sender, IndexLink e);
}
