package com.brilaria.core.api;

import com.a.b.holders.RouteLink;

public interface ReportHandler {
    /**
     * Receives a RouteLink event together with the object that raised it.
     */
    void handle(Object sender, RouteLink e);
}
