package com.brilaria.core.api;

import com.a.b.holders.NoteLink;

public interface StatusHandler {
    /**
     * Receives a NoteLink event together with the object that raised it.
     */
    void handle(Object sender, NoteLink e);
}
