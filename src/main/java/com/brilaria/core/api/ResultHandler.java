package com.brilaria.core.api;

import com.a.b.holders.ReaderLink;

public interface ResultHandler {
    /**
     * Receives a ReaderLink event together with the object that raised it.
     */
    void handle(Object sender, ReaderLink e);
}
