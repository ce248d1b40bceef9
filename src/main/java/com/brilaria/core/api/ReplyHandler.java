package com.brilaria.core.api;

import com.a.b.holders.TrackLink;

public interface ReplyHandler {
    /**
     * Receives a TrackLink event together with the object that raised it.
     */
    void handle(Object sender, TrackLink e);
}
