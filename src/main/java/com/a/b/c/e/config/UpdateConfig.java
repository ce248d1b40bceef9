/*
 * Write-only record of one cell under label 98, set through setEntry0.
 */
package com.a.b.c.e.config;

public class UpdateConfig extends RecordBase {

    public UpdateConfig() {
        super(1, 98);
    }

    public void setEntry0(String new_entry_0) {
        cells.set(0, new_entry_0);
    }
}
