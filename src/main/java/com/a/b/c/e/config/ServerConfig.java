/*
 * Write-only record of two cells under label 76; setEntry0 and setEntry1 replace cells 0 and 1.
 */
package com.a.b.c.e.config;

public class ServerConfig extends RecordBase {

    public ServerConfig() {
        super(2, 76);
    }

    public void setEntry0(String new_entry_0) {
        cells.set(0, new_entry_0);
    }

    public void setEntry1(String new_entry_1) {
        cells.set(1, new_entry_1);
    }
}
