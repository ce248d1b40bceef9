package com.trading.app.data.model;

/**
 * Login reply text: city is the success message, password the failure reason.
 */
public class Login extends BaseModel {
   String city;
   String password;

   public String getCity() {
      return this.city;
   }

   public String getPassword() {
      return this.password;
   }

}