/*
 * Parses a JSON object into a stock id and a raw Vector of Bar objects, one per entry of its Bars
 * array.
 */
package sts.trading.api.model;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OhlcDaily {
   public String stockId;

   public Vector    bars = new Vector();

   public static OhlcDaily parse(String json) throws JSONException {
      OhlcDaily result = new OhlcDaily();
      JSONObject jo;
      jo = new JSONObject(json);
      // Bars is optional, and without it the vector stays empty, while StockId is required; each
      // bar needs Stamp, which DateParser converts, and all four prices.
      JSONArray bars = jo.optJSONArray("Bars");
      result.stockId = jo.getString("StockId");
      if (!(bars == null)) {
         int length = bars.length();
         for (int i = 0; i < length; i++) {
            JSONObject barJson = bars.getJSONObject(i);
            Bar bar = new Bar();
            bar.date = DateParser.parseDate(barJson.getString("Stamp")); 
            bar.open = barJson.getDouble("Open");
            bar.high = barJson.getDouble("High");
            bar.low = barJson.getDouble("Low");
            bar.close = barJson.getDouble("Close");
            result.bars.addElement(bar);
         }
      }
      return result;
   }
}
