/*
 * Record view of 24 cells under label 86, either built fresh or adopted from another record and
 * then relabelled and padded to 24. Getters read only cells 0, 5 to 9, 12 and 21 to 23.
 */
package com.a.b.c.e.config;

public class ProxyConfig extends RecordBase {

    public ProxyConfig() {
        super(24, 86);
    }

    public ProxyConfig(RecordBase recordBase) {
        super(recordBase);
        this.label = String.valueOf(86);
        // Padding to 24 keeps index 23, read by the last getter, within the cells.
        pad(24);
    }

    public String getInitCells() {
        return cells.get(0);
    }

    public String getItem5() {
        return cells.get(5);
    }

    public String getItem6() {
        return cells.get(6);
    }

    public String getItem7() {
        return cells.get(7);
    }

    public String getItem8() {
        return cells.get(8);
    }

    public String getItem9() {
        return cells.get(9);
    }

    public String getItem12() {
        return cells.get(12);
    }

    public String getItem21() {
        return cells.get(21);
    }

    public String getItem22() {
        return cells.get(22);
    }

    public String getItem23() {
        return cells.get(23);
    }
}
