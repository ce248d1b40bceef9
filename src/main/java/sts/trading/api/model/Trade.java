/*
 * Parses a JSON array of trades into an array in the same order, each with a DateParser-converted
 * TradeTime, stock id, buyer, seller, price and volume.
 */
package sts.trading.api.model;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trade {
   public Date tradeTime;
   public String stockId;
   public double price;
   public double volume;
   public String buyer;
   public String seller;
   
   public static Trade[] parseList(String json) throws JSONException {
      JSONArray arr = new JSONArray(json);
      Trade[] tradeList = new Trade[arr.length()];
      int length = arr.length();
      for (int i = 0; i < length; i++) {
         // Every key is required, so one incomplete entry throws JSONException and fails the whole
         // list; an empty array gives an empty result.
         JSONObject jo = arr.getJSONObject(i);
         tradeList[i] = new Trade();
         tradeList[i].tradeTime = DateParser.parseDate(jo.getString("TradeTime"));
         tradeList[i].stockId = jo.getString("StockId");
         tradeList[i].buyer = jo.getString("Buyer");
         tradeList[i].seller = jo.getString("Seller");
         tradeList[i].price = jo.getDouble("Price");
         tradeList[i].volume = jo.getDouble("Volume");
      }
      return tradeList;
   }
}
