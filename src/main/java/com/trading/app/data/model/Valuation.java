package com.trading.app.data.model;

/**
 * Cash summary of a client.
 */
public class Valuation extends BaseModel {
   double bid;
   double ask;
   double cap;
   double high;
   double last;
   double vwap;
   double volume;

   public double getBid() {
      return this.bid;
   }

   public double getAsk() {
      return this.ask;
   }

   public double getCap() {
      return this.cap;
   }

   public double getHigh() {
      return this.high;
   }

   public double getLast() {
      return this.last;
   }

   public double getVwap() {
      return this.vwap;
   }

   public double getVolume() {
      return this.volume;
   }

}