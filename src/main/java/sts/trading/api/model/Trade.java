package sts.trading.api.model;

import java.util.Date;

import org.c.a.a_2;
import org.c.a.b;
import org.c.a.c;

public class Trade {
   public Date tradeTime;
   public String stockId;
   public double price;
   public double volume;
   public String buyer;
   public String seller;
   
   public static Trade[] parseList(String json) throws b {
      a_2 arr = new a_2(json);
      Trade[] tradeList = new Trade[arr.a()];
      int length = arr.a();
      for (int i = 0; i < length; i++) {
         c jo = arr.b(i);
         tradeList[i] = new Trade();
         tradeList[i].tradeTime = DateParser.parseDate(jo.d("TradeTime"));
         tradeList[i].stockId = jo.d("StockId");
         tradeList[i].buyer = jo.d("Buyer");
         tradeList[i].seller = jo.d("Seller");
         tradeList[i].price = jo.b("Price");
         tradeList[i].volume = jo.b("Volume");
      }
      return tradeList;
   }
}
