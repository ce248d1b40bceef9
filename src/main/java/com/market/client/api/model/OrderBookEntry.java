package com.market.client.api.model;

/**
 * One price level of an order book.
 */
public class OrderBookEntry implements java.io.Serializable {
   private final double price;
   private final double quantity;

   public OrderBookEntry(double price, double quantity) {
      this.price = price;
      this.quantity = quantity;
   }

   public double getPrice() {
      return this.price;
   }

   public double getQuantity() {
      return this.quantity;
   }
}
