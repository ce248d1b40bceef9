package sts.trading.api.model;

import org.c.a.a_2;
import org.c.a.b;
import org.c.a.c;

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
   
   public static StockQuote[] parseList(String json) throws b {
      a_2 arr = new a_2(json);
      StockQuote[] quoteList = new StockQuote[arr.a()];
      int length = arr.a();
      for (int i = 0; i < length; i++) {
         c jo = arr.b(i);
         quoteList[i] = new StockQuote();
         quoteList[i].code = jo.d("Code");
         quoteList[i].name = jo.d("Name");
         quoteList[i].open = jo.b("Open");
         quoteList[i].high = jo.b("High");
         quoteList[i].low = jo.b("Low");
         quoteList[i].close = jo.b("Close");
         quoteList[i].change = jo.b("Change");
         quoteList[i].percentageChange = jo.b("PercentageChange");
         quoteList[i].type = jo.d("Type");
      }
      return quoteList;
   }
}
