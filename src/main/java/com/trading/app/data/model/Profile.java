package com.trading.app.data.model;

/**
 * PIN-login reply text.
 */
public class Profile extends BaseModel {
   String text;

   public String getText() {
      return this.text;
   }

   Profile(String text) {
      this.text = text;
   }
}