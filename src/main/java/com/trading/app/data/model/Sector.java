package com.trading.app.data.model;

/**
 * A broker: code and name.
 */
public class Sector extends BaseModel {
   String code;
   String title;

   public String getCode() {
      return this.code;
   }

   public String getTitle() {
      return this.title;
   }

}