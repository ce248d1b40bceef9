package com.trading.app.data.model;

/**
 * One stock holding of a client (code-4 message 11).
 */
public class Metrics extends BaseModel {
   String code;
   double beta;
   double low;
   double trades;
   double volume;
   double midpoint;
   double open;
   double turnover;
   double yieldRate;

   public String getCode() {
      return this.code;
   }

   public double getBeta() {
      return this.beta;
   }

   public double getLow() {
      return this.low;
   }

   public double getTrades() {
      return this.trades;
   }

   public double getVolume() {
      return this.volume;
   }

   public double getMidpoint() {
      return this.midpoint;
   }

   public double getOpen() {
      return this.open;
   }

   public double getTurnover() {
      return this.turnover;
   }

   public double getYieldRate() {
      return this.yieldRate;
   }

}