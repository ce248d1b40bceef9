/*
 * Write-only record of one cell under label 75, set through setEntry0.
 */
package com.a.b.c.e.config;

public class LoggingConfig extends RecordBase {

    public LoggingConfig() {
        super(1, 75);
    }

    public void setEntry0(String new_entry_0) {
        cells.set(0, new_entry_0);
    }
}
