package com.brilaria.core.api;

import com.a.b.holders.TextLink;

public interface ErrorEventHandler {
    /**
     * Receives a TextLink event together with the object that raised it.
     */
    void handle(Object sender, TextLink e);
}
