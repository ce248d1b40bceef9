package com.brilaria.core.api;

import com.a.b.holders.FontLink;

public interface CloseHandler {
    /**
     * Receives a FontLink event together with the object that raised it.
     */
    void handle(Object sender, FontLink e);
}
