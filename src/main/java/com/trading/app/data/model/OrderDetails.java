package com.trading.app.data.model;

/**
 * One done trade.
 */
public class OrderDetails extends BaseModel {
   String account;
   String memo;
   String orderId;
   String status;
   String reference;
   double limit;
   double fee;

   public String getAccount() {
      return this.account;
   }

   public String getMemo() {
      return this.memo;
   }

   public String getOrderId() {
      return this.orderId;
   }

   public String getStatus() {
      return this.status;
   }

   public String getReference() {
      return this.reference;
   }

   public double getLimit() {
      return this.limit;
   }

   public double getFee() {
      return this.fee;
   }

}