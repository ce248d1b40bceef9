package com.brilaria.core.api;

import com.a.b.holders.SourceLink;

public interface NoticeHandler {
    /**
     * Receives a SourceLink event together with the object that raised it.
     */
    void handle(Object sender, SourceLink e);
}
