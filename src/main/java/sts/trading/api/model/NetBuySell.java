/*
 * Parses a JSON array of net buy/sell rows into an array of the same length and order.
 */
package sts.trading.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBuySell {
   public String stockId;
   public String brokerIdBuy;
   public String brokerIdSell;
   public double frequency;
   public double volume;
   public double value;
   
   public static NetBuySell[] parseList(String json) throws JSONException {
      JSONArray arr = new JSONArray(json);
      NetBuySell[] netByList = new NetBuySell[arr.length()];
      int length = arr.length();
      for (int i = 0; i < length; i++) {
         // Every key is required: a missing key, or a value getDouble cannot read as a number,
         // throws JSONException and no partial array is returned.
         JSONObject jo = arr.getJSONObject(i);
         netByList[i] = new NetBuySell();
         netByList[i].stockId = jo.getString("StockId");
         netByList[i].brokerIdBuy = jo.getString("BrokerIdBuy");
         netByList[i].brokerIdSell = jo.getString("BrokerIdSell");
         netByList[i].frequency = jo.getDouble("Frequency");
         netByList[i].volume = jo.getDouble("Volume");
         netByList[i].value = jo.getDouble("Value");
      }
      return netByList;
   }
}
