package com.a.b.c.e.config;

/**
 * The no-argument constructor gives one cell while the copy constructor pads to 3.
 */
public class AuthConfig extends RecordBase {

    public AuthConfig() {
        super(1, 98);
    }

    public AuthConfig(RecordBase recordBase) {
        super(recordBase);
        this.label = String.valueOf(98);
        // Pads to 3, not the 1 used by the no-argument constructor, so that getItem2 has a cell to
        // read.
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
