package com.trading.app.data.model;

/**
 * Bid amount of a client.
 */
public class Quote extends BaseModel {
   double price;

   public double getPrice() {
      return this.price;
   }

}