package com.trading.app.data.model;

/**
 * RDN (bank account) details of a client.
 */
public class Portfolio extends BaseModel {
   String tag;
   String region;
   String category;
   String channel;
   String stage;
   boolean active;

   public String getTag() {
      return this.tag;
   }

   public String getRegion() {
      return this.region;
   }

   public String getCategory() {
      return this.category;
   }

   public String getChannel() {
      return this.channel;
   }

   public String getStage() {
      return this.stage;
   }

   public boolean isActive() {
      return this.active;
   }

}