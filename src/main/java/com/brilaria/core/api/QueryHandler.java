package com.brilaria.core.api;

import com.a.b.holders.ChapterLink;

public interface QueryHandler {
    /**
     * Receives a ChapterLink event together with the object that raised it.
     */
    void handle(Object sender, ChapterLink e);
}
