package com.brilaria.core.api;

import com.a.b.holders.TagLink;

public interface AckHandler {
    /**
     * Receives a TagLink event together with the object that raised it.
     */
    void handle(Object sender, TagLink e);
}
