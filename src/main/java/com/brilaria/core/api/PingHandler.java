package com.brilaria.core.api;

import com.a.b.holders.ImageLink;

public interface PingHandler {
    /**
     * Receives an ImageLink event together with the object that raised it.
     */
    void handle(Object sender, ImageLink e);
}
