package com.brilaria.core.api;

import com.a.b.holders.CoverLink;

public interface LogHandler {
    /**
     * Receives a CoverLink event together with the object that raised it.
     */
    void handle(Object sender, CoverLink e);
}
