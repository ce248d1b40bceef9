package sts.trading.api.model;

import java.util.Vector;

import org.c.a.a_2;
import org.c.a.b;
import org.c.a.c;

public class PriceVolumeProfile {
	   public String stockId;

	   public Vector levels = new Vector();

	   public static PriceVolumeProfile parse(String json) throws b {
		   PriceVolumeProfile result = new PriceVolumeProfile();
	      c jo;
	      jo = new c(json);
	      a_2 data = jo.c("Data");
	      result.stockId = jo.d("StockId");
	      if (!(data == null)) {
	         int length = data.a();
	         for (int i = 0; i < length; i++) {
	            c priceJson = data.b(i);
	            PriceVolumeLevel level = new PriceVolumeLevel();
	            level.price = priceJson.b("Price");
	            level.volume = priceJson.b("Volume");
	            result.levels.addElement(level);
	         }
	      }
	      return result;
	   }
	}
