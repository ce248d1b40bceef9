package com.a.b.c.e.config;

/**
 * Read-only view with label 98 and 3 cells.
 */
public class AuthConfig extends RecordBase {

    public AuthConfig() {
        super(3, 98);
    }

    public AuthConfig(RecordBase recordBase) {
        super(recordBase);
        this.label = String.valueOf(98);
        // Pads to 3, as the no-argument constructor does, so that getItem2 has a cell to read.
        pad(3);
    }

    public String getInitCells() {
        return cells.get(0);
    }

    public String getItem1() {
        return cells.get(1);
    }

    public String getItem2() {
        return cells.get(2);
    }
}
