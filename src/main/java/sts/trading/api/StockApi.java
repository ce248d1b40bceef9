/*
 * Client for a JSON web service rooted at the URL passed to the constructor. Each query method
 * builds its request body by hand, posts it with the inherited post to the base URL plus an
 * operation name, and hands the reply to the matching model parser. An empty reply, or one
 * starting with "ERROR", yields null, and malformed JSON surfaces as JSONException. Dates travel
 * as "/Date(millis)/" strings, the form DateParser reads back.
 */
package sts.trading.api;

import java.util.Date;

import com.app.core.log.Logger;
import org.json.JSONException;
import sts.trading.api.model.NetBuySell;
import sts.trading.api.model.OhlcDaily;
import sts.trading.api.model.PriceVolumeProfile;
import sts.trading.api.model.StockQuote;
import sts.trading.api.model.Trade;

public class StockApi extends BaseApi {
   private String __url;
   public StockApi(String url) {
      super();
      this.__url = url;
   }
   public OhlcDaily getOhlcDaily(String stockId, Date from, Date to) throws JSONException {
      StringBuffer req = new StringBuffer();
      // For stockId "X", from at 0 ms and to at 86400000 ms, the body is
      // {"stockId":"X","from":"/Date(0)/","to":"/Date(86400000)/"}.
      req.append("{\"stockId\"").append(":").append("\"").append(stockId).append("\",");
      req.append("\"from\"").append(":").append("\"/Date(").append(from.getTime()).append(")/\",");
      req.append("\"to\"").append(":").append("\"/Date(").append(to.getTime()).append(")/\"}");
      Logger.debug("JSON REQUEST OHLCDaily: "+req.toString());

      // The operation name is appended with no separator, so the base URL must end where the name
      // belongs.
      String result = this.post(new StringBuffer(this.__url).append("GetOHLCDaily").toString(), req.toString());
      if (result.equals("") || result.startsWith("ERROR")) {
         return null;
      }
      else
      {
    	  // The parsed object is returned even when its Bars list comes back empty.
    	  return OhlcDaily.parse(result);
      }
   }
   
   public NetBuySell[] getNetBuySellByBroker(String broker) throws JSONException {
	      StringBuffer req = new StringBuffer();
	      req.append("{\"broker\"").append(":").append("\"").append(broker).append("\"}");
	      Logger.debug("JSON REQUEST GetNetBuySellBroker: "+req.toString());

	      String result = this.post(new StringBuffer(this.__url).append("GetNetBuySellBroker").toString(), req.toString());
	      if (result.equals("") || result.startsWith("ERROR")) {
	         return null;
	      }
	      else
	      {
	    	  // parseList throws JSONException if any entry lacks a field, so one bad row fails
	    	  // the whole call.
	    	  return NetBuySell.parseList(result);
	      }
	   }
   
   public PriceVolumeProfile getPriceVolume(String stockId) throws JSONException {
	      StringBuffer req = new StringBuffer();
	      req.append("{\"stockId\"").append(":").append("\"").append(stockId).append("\"}");
	      Logger.debug("JSON REQUEST GetPriceVsVolume: "+req.toString());

	      String result = this.post(new StringBuffer(this.__url).append("GetPriceVsVolume").toString(), req.toString());
	      if (result.equals("") || result.startsWith("ERROR")) {
	         return null;
	      }
	      else
	      {
	    	  return PriceVolumeProfile.parse(result);
	      }
	   }
   
   public Trade[] getTrades(String stockId, Date from, Date to) throws JSONException {
	      StringBuffer req = new StringBuffer();
	      req.append("{\"stockId\"").append(":").append("\"").append(stockId).append("\",");
	      req.append("\"from\"").append(":").append("\"/Date(").append(from.getTime()).append(")/\",");
	      req.append("\"to\"").append(":").append("\"/Date(").append(to.getTime()).append(")/\"}");
	      Logger.debug("JSON REQUEST SelectTrade: "+req.toString());

	      String result = this.post(new StringBuffer(this.__url).append("SelectTrade").toString(), req.toString());
	      if (result.equals("") || result.startsWith("ERROR")) {
	         return null;
	      }
	      else
	      {
	    	  return Trade.parseList(result);
	      }
	   }
   
   public String checkStock(String stock) {
	      StringBuffer req = new StringBuffer();
	      req.append("{\"stock\"").append(":").append("\"").append(stock).append("\"}");
	     
	      // Issues a GET on the bare base URL; only a reply equal to OK, ignoring case, yields
	      // "OK", and anything else yields "NO".
	      String result = this.get(__url.toString());
	      if (result.equalsIgnoreCase("OK")) {
	         return "OK";
	      }
	      else
	      {
	    	  return "NO";
	      }
	   }
   
   public StockQuote[] getRegionalStocks(String type) throws JSONException {
	      StringBuffer req = new StringBuffer();
	      req.append("{\"type\"").append(":").append("\"").append(type).append("\"}");
	      Logger.debug("JSON REQUEST RegionalCurrency: "+req.toString());

	      // Posts to the RegionalCurrency operation, and the reply is parsed as StockQuote
	      // entries.
	      String result = this.post(new StringBuffer(this.__url).append("RegionalCurrency").toString(), req.toString());
	      if (result.equals("") || result.startsWith("ERROR")) {
	         return null;
	      }
	      else
	      {
	    	  return StockQuote.parseList(result);
	      }
	   }
}
