package com.trading.app.data.model;

/**
 * PIN-login reply text.
 */
public class Account extends BaseModel {
   String text;

   public String getText() {
      return this.text;
   }

   Account(String text) {
      this.text = text;
   }
}