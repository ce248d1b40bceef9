package com.brilaria.core.api;

import com.a.b.holders.LayoutLink;

public interface ConnectHandler {
    /**
     * Receives a LayoutLink event together with the object that raised it.
     */
    void handle(Object sender, LayoutLink e);
}
