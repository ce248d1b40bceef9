/*
 * Record view that starts with 42 cells under label 75, or adopts an existing record that is then
 * relabelled and padded to match. Each getter returns one cell by a fixed index, and indices 38 to
 * 40 have no getter.
 */
package com.a.b.c.e.config;

public class ClientConfig extends RecordBase {

    public ClientConfig() {
        super(42, 75);
    }

    /**
     * Takes over the given record's contents, then gives them this view's label and cell count so
     * the fixed-index getters below work on it as on a freshly built one.
     */
    public ClientConfig(RecordBase recordBase) {
        super(recordBase);
        // Uses the same label value the no-argument constructor passes to super, so both
        // construction paths end up labelled alike.
        this.label = String.valueOf(75);
        // Pads to 42, as the no-argument constructor does, so that getItem41, the highest index
        // read here, has a cell to read.
        pad(42);
    }

    /**
     * Getters are not in index order: 26 to 37 and then 41 come first, and 0 to 25 follow below.
     */
    public String getItem26() {
        return cells.get(26);
    }

    public String getItem27() {
        return cells.get(27);
    }

    public String getItem28() {
        return cells.get(28);
    }

    public String getItem29() {
        return cells.get(29);
    }

    public String getItem30() {
        return cells.get(30);
    }

    public String getItem31() {
        return cells.get(31);
    }

    public String getItem32() {
        return cells.get(32);
    }

    public String getItem33() {
        return cells.get(33);
    }

    public String getItem34() {
        return cells.get(34);
    }

    public String getItem35() {
        return cells.get(35);
    }

    public String getItem36() {
        return cells.get(36);
    }

    public String getItem37() {
        return cells.get(37);
    }

    public String getItem41() {
        return cells.get(41);
    }

    /**
     * Index 0 is exposed as getInitCells rather than getItem0.
     */
    public String getInitCells() {
        return cells.get(0);
    }

    public String getItem1() {
        return cells.get(1);
    }

    public String getItem2() {
        return cells.get(2);
    }

    public String getItem3() {
        return cells.get(3);
    }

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

    public String getItem18() {
        return cells.get(18);
    }

    public String getItem19() {
        return cells.get(19);
    }

    public String getItem20() {
        return cells.get(20);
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

    public String getItem24() {
        return cells.get(24);
    }

    public String getItem25() {
        return cells.get(25);
    }
}
