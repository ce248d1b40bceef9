package sts.trading.api.model;

import java.util.Vector;

import org.c.a.a_2;
import org.c.a.b;
import org.c.a.c;

public class OhlcDaily {
   public String stockId;

   public Vector    bars = new Vector();

   public static OhlcDaily parse(String json) throws b {
      OhlcDaily result = new OhlcDaily();
      c jo;
      jo = new c(json);
      a_2 bars = jo.c("Bars");
      result.stockId = jo.d("StockId");
      if (!(bars == null)) {
         int length = bars.a();
         for (int i = 0; i < length; i++) {
            c barJson = bars.b(i);
            Bar bar = new Bar();
            bar.date = DateParser.parseDate(barJson.d("Stamp")); 
            bar.open = barJson.b("Open");
            bar.high = barJson.b("High");
            bar.low = barJson.b("Low");
            bar.close = barJson.b("Close");
            result.bars.addElement(bar);
         }
      }
      return result;
   }
}
