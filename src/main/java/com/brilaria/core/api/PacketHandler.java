package com.brilaria.core.api;

import com.a.b.holders.ShelfLink;

public interface PacketHandler {
    /**
     * Receives a ShelfLink event together with the object that raised it.
     */
    void handle(Object sender, ShelfLink e);
}
