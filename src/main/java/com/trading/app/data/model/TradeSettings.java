package com.trading.app.data.model;

/**
 * One client account of the user (code-4 message 21).
 */
public class TradeSettings extends BaseModel {
   String code;
   String name;
   String clientName;
   String kind;
   String ref;
   String region;
   String suffix;
   String backupVenue;
   String memo;
   String route;
   double slippage;
   double tradingLimit;
   boolean autoSubmit;
   boolean confirm;

   public String getCode() {
      return this.code;
   }

   public String getName() {
      return this.name;
   }

   public String getClientName() {
      return this.clientName;
   }

   public String getKind() {
      return this.kind;
   }

   public String getRef() {
      return this.ref;
   }

   public String getRegion() {
      return this.region;
   }

   public String getSuffix() {
      return this.suffix;
   }

   public String getBackupVenue() {
      return this.backupVenue;
   }

   public String getMemo() {
      return this.memo;
   }

   public String getRoute() {
      return this.route;
   }

   public double getSlippage() {
      return this.slippage;
   }

   public double getTradingLimit() {
      return this.tradingLimit;
   }

   public boolean isAutoSubmit() {
      return this.autoSubmit;
   }

   public boolean isConfirm() {
      return this.confirm;
   }

}