/*
 * Write-only record of one cell under label 83, set through setEntry0.
 */
package com.a.b.c.e.config;

public class StorageConfig extends RecordBase {

    public StorageConfig() {
        super(1, 83);
    }

    public void setEntry0(String new_entry_0) {
        cells.set(0, new_entry_0);
    }
}
