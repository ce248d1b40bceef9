/*
 * Holds a name with a double score, both stored exactly as passed; score starts at 0.0 and name at
 * null.
 */
package com.trading.app.data.model;

public class Reading extends BaseModel {
   private String name;
   private double score;

   public void setName(String value) {
      this.name = value;
   }

   public void setScore(double value) {
      this.score = value;
   }

   public String getName() {
      return this.name;
   }

   public double getScore() {
      return this.score;
   }
}
