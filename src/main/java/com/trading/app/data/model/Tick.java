package com.trading.app.data.model;

/**
 * Stock balance of a client.
 */
public class Tick extends BaseModel {
   double balance;

   public double getBalance() {
      return this.balance;
   }

}