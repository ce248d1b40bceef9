package com.brilaria.core.api;

import com.a.b.holders.ConfigHolder;

public interface RetryHandler {
    /**
     * Receives a ConfigHolder event together with the object that raised it.
     */
    void handle(Object sender, ConfigHolder e);
}
