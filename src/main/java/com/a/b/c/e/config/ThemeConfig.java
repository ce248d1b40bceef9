/*
 * Write-only record of nine cells under label 86; each setEntryN replaces cell N, and indices 0 to
 * 8 cover every cell the constructor asks for.
 */
package com.a.b.c.e.config;

public class ThemeConfig extends RecordBase {

    public ThemeConfig() {
        super(9, 86);
    }

    /**
     * Setters only replace cells by index; nothing in this class reads the cells back.
     */
    public void setEntry0(String new_entry_0) {
        cells.set(0, new_entry_0);
    }

    public void setEntry1(String new_entry_1) {
        cells.set(1, new_entry_1);
    }

    public void setEntry2(String new_entry_2) {
        cells.set(2, new_entry_2);
    }

    public void setEntry3(String new_entry_3) {
        cells.set(3, new_entry_3);
    }

    public void setEntry4(String new_entry_4) {
        cells.set(4, new_entry_4);
    }

    public void setEntry5(String new_entry_5) {
        cells.set(5, new_entry_5);
    }

    public void setEntry6(String new_entry_6) {
        cells.set(6, new_entry_6);
    }

    public void setEntry7(String new_entry_7) {
        cells.set(7, new_entry_7);
    }

    public void setEntry8(String new_entry_8) {
        cells.set(8, new_entry_8);
    }
}
