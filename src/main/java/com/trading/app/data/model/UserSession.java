package com.trading.app.data.model;

/**
 * One side (sessionKey B or S) of a stock's (userId) order book; also carries the login session id.
 */
public class UserSession extends BaseModel {
   String userId;
   String sessionKey;
   String sessionId = "";
   java.util.List<com.market.client.api.model.OrderBookEntry> store;

   public String getUserId() {
      return this.userId;
   }

   public String getSessionKey() {
      return this.sessionKey;
   }

   public String getSessionId() {
      return this.sessionId;
   }

   public java.util.List<com.market.client.api.model.OrderBookEntry> getStore() {
      return this.store;
   }

   public UserSession() {
      this.store = new java.util.ArrayList<>();
   }
}