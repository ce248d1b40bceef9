package com.brilaria.core.api;

import com.a.b.holders.ThemeLink;

public interface DataEventHandler {
    /**
     * Receives a ThemeLink event together with the object that raised it.
     */
    void handle(Object sender, ThemeLink e);
}
