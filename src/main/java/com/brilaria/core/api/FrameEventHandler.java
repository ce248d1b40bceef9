package com.brilaria.core.api;

import com.a.b.holders.BookLink;

public interface FrameEventHandler {
    /**
     * Receives a BookLink event together with the object that raised it.
     */
    void handle(Object sender, BookLink e);
}
