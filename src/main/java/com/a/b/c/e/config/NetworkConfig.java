/*
 * Record view of 28 cells under label 83, either built fresh or adopted from another record.
 * Getters read cells 0, 1 and 4 to 17 by fixed index, leaving 2, 3 and 18 to 27 without a getter.
 */
package com.a.b.c.e.config;

public class NetworkConfig extends RecordBase {

    public NetworkConfig() {
        super(28, 83);
    }

    /**
     * Adopts another record, relabels it with 83 and pads it to 28 cells, the same label and count
     * the no-argument constructor uses, so the getters find their cells.
     */
    public NetworkConfig(RecordBase recordBase) {
        super(recordBase);
        this.label = String.valueOf(83);
        pad(28);
    }

    public String getInitCells() {
        return cells.get(0);
    }

    public String getItem1() {
        return cells.get(1);
    }

    /**
     * Indices 2 and 3 are skipped here; getItem17 is the highest index read, inside the 28 padded
     * cells.
     */
    public String getItem4() {
        return cells.get(4);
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

    public String getItem10() {
        return cells.get(10);
    }

    public String getItem11() {
        return cells.get(11);
    }

    public String getItem12() {
        return cells.get(12);
    }

    public String getItem13() {
        return cells.get(13);
    }

    public String getItem14() {
        return cells.get(14);
    }

    public String getItem15() {
        return cells.get(15);
    }

    public String getItem16() {
        return cells.get(16);
    }

    public String getItem17() {
        return cells.get(17);
    }
}
