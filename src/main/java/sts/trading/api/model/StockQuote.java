/*
 * Parses a JSON array of quote objects into a same-sized array in the same order, reading code,
 * name, type and six numeric fields from each.
 */
package sts.trading.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockQuote {
   public String code;
   public String name;
   public double open;
   public double high;
   public double low;
   public double close;
   public double change;
   public double percentageChange;
   public String type;
   
   public static StockQuote[] parseList(String json) throws JSONException {
      JSONArray arr = new JSONArray(json);
      StockQuote[] quoteList = new StockQuote[arr.length()];
      int length = arr.length();
      for (int i = 0; i < length; i++) {
         // All nine keys are required; a missing key, or a number getDouble cannot parse, throws
         // JSONException for the whole list, while an empty array gives an empty result.
         JSONObject jo = arr.getJSONObject(i);
         quoteList[i] = new StockQuote();
         quoteList[i].code = jo.getString("Code");
         quoteList[i].name = jo.getString("Name");
         quoteList[i].open = jo.getDouble("Open");
         quoteList[i].high = jo.getDouble("High");
         quoteList[i].low = jo.getDouble("Low");
         quoteList[i].close = jo.getDouble("Close");
         quoteList[i].change = jo.getDouble("Change");
         quoteList[i].percentageChange = jo.getDouble("PercentageChange");
         quoteList[i].type = jo.getString("Type");
      }
      return quoteList;
   }
}
