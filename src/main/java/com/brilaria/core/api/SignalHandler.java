package com.brilaria.core.api;

import com.a.b.holders.SlotArray;

public interface SignalHandler {
    /**
     * Receives a SlotArray event together with the object that raised it.
     */
    void handle(Object sender, SlotArray e);
}
