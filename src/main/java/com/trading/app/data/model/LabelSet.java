/*
 * Holds six display strings for one entry, each written through its own setter; the class declares
 * no getters, and any field not set stays null.
 */
package com.trading.app.data.model;

public class LabelSet extends BaseModel {
   private String code;
   private String label;
   private String unit;
   private String symbol;
   private String color;
   private String hint;

   public void setCode(String value) {
      this.code = value;
   }

   public void setLabel(String value) {
      this.label = value;
   }

   public void setUnit(String value) {
      this.unit = value;
   }

   public void setSymbol(String value) {
      this.symbol = value;
   }

   public void setColor(String value) {
      this.color = value;
   }

   public void setHint(String value) {
      this.hint = value;
   }
}
