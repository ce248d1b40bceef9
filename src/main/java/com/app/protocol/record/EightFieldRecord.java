/*
 * Plain holder of eight string fields whose getters never return null: an unset or null field
 * reads back as an empty string.
 */
package com.app.protocol.record;

public class EightFieldRecord {
    /**
     * All eight fields start null until set.
     */
    private String fieldOne;
    private String fieldTwo;
    private String fieldThree;
    private String fieldFour;
    private String fieldFive;
    private String fieldSix;
    private String fieldSeven;
    private String fieldEight;

    /**
     * Maps null to "", so a record never set reads "" here, and a field set to "" reads the same,
     * so callers cannot tell unset from empty.
     */
    public String getFieldOne() {
        return fieldOne == null ? "" : fieldOne;
    }

    /**
     * Stores the value as given, null included; that null shows up only as "" through the getter.
     */
    public void setFieldOne(String fieldOne) {
        this.fieldOne = fieldOne;
    }

    public String getFieldTwo() {
        return fieldTwo == null ? "" : fieldTwo;
    }

    public void setFieldTwo(String fieldTwo) {
        this.fieldTwo = fieldTwo;
    }

    public String getFieldThree() {
        return fieldThree == null ? "" : fieldThree;
    }

    public void setFieldThree(String fieldThree) {
        this.fieldThree = fieldThree;
    }

    public String getFieldFour() {
        return fieldFour == null ? "" : fieldFour;
    }

    public void setFieldFour(String fieldFour) {
        this.fieldFour = fieldFour;
    }

    public String getFieldFive() {
        return fieldFive == null ? "" : fieldFive;
    }

    public void setFieldFive(String fieldFive) {
        this.fieldFive = fieldFive;
    }

    public String getFieldSix() {
        return fieldSix == null ? "" : fieldSix;
    }

    public void setFieldSix(String fieldSix) {
        this.fieldSix = fieldSix;
    }

    public String getFieldSeven() {
        return fieldSeven == null ? "" : fieldSeven;
    }

    public void setFieldSeven(String fieldSeven) {
        this.fieldSeven = fieldSeven;
    }

    /**
     * Same null-to-empty rule as every other getter here.
     */
    public String getFieldEight() {
        return fieldEight == null ? "" : fieldEight;
    }

    public void setFieldEight(String fieldEight) {
        this.fieldEight = fieldEight;
    }
}
