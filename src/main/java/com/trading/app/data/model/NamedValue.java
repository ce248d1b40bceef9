/*
 * Pairs a name and label with an integer count; count starts at 0 and label at null until set, and
 * name can be written but has no getter here.
 */
package com.trading.app.data.model;

public class NamedValue extends BaseModel {
   private String name;
   private String label;
   private int count;

   public void setName(String value) {
      this.name = value;
   }

   public void setCount(int value) {
      this.count = value;
   }

   public int getCount() {
      return this.count;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String value) {
      this.label = value;
   }
}
