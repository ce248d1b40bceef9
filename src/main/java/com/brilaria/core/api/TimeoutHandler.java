package com.brilaria.core.api;

import com.a.b.holders.MarkLink;

public interface TimeoutHandler {
    /**
     * Receives a MarkLink event together with the object that raised it.
     */
    void handle(Object sender, MarkLink e);
}
