package com.brilaria.core.api;

import com.a.b.holders.StyleLink;

public interface LoginHandler {
    /**
     * Receives a StyleLink event together with the object that raised it.
     */
    void handle(Object sender, StyleLink e);
}
