package com.trading.app.data.model;

/**
 * A server text message.
 */
public class Token extends BaseModel {
   String value;

   public String getValue() {
      return this.value;
   }

   Token(String value) {
      this.value = value;
   }
}