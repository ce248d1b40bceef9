/*
 * Parses a JSON object into a stock id and a raw Vector of PriceVolumeLevel entries taken from its
 * Data array.
 */
package sts.trading.api.model;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceVolumeProfile {
	   public String stockId;

	   public Vector levels = new Vector();

	   public static PriceVolumeProfile parse(String json) throws JSONException {
		   PriceVolumeProfile result = new PriceVolumeProfile();
	      JSONObject jo;
	      jo = new JSONObject(json);
	      // A missing Data array leaves levels empty, but StockId and each entry's Price and
	      // Volume are required and throw JSONException if absent.
	      JSONArray data = jo.optJSONArray("Data");
	      result.stockId = jo.getString("StockId");
	      if (!(data == null)) {
	         int length = data.length();
	         for (int i = 0; i < length; i++) {
	            JSONObject priceJson = data.getJSONObject(i);
	            PriceVolumeLevel level = new PriceVolumeLevel();
	            level.price = priceJson.getDouble("Price");
	            level.volume = priceJson.getDouble("Volume");
	            result.levels.addElement(level);
	         }
	      }
	      return result;
	   }
	}
