package com.trading.app.data.model;

/**
 * One live trade.
 */
public class Summary extends BaseModel {
   String title;
   String label;
   String status;
   String source;
   String note;
   String kind;
   double net;
   double fee;
   double gross;

   public String getTitle() {
      return this.title;
   }

   public String getLabel() {
      return this.label;
   }

   public String getStatus() {
      return this.status;
   }

   public String getSource() {
      return this.source;
   }

   public String getNote() {
      return this.note;
   }

   public String getKind() {
      return this.kind;
   }

   public double getNet() {
      return this.net;
   }

   public double getFee() {
      return this.fee;
   }

   public double getGross() {
      return this.gross;
   }

}