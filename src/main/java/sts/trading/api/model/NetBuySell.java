package sts.trading.api.model;

import org.c.a.a_2;
import org.c.a.b;
import org.c.a.c;

public class NetBuySell {
   public String stockId;
   public String brokerIdBuy;
   public String brokerIdSell;
   public double frequency;
   public double volume;
   public double value;
   
   public static NetBuySell[] parseList(String json) throws b {
      a_2 arr = new a_2(json);
      NetBuySell[] netByList = new NetBuySell[arr.a()];
      int length = arr.a();
      for (int i = 0; i < length; i++) {
         c jo = arr.b(i);
         netByList[i] = new NetBuySell();
         netByList[i].stockId = jo.d("StockId");
         netByList[i].brokerIdBuy = jo.d("BrokerIdBuy");
         netByList[i].brokerIdSell = jo.d("BrokerIdSell");
         netByList[i].frequency = jo.b("Frequency");
         netByList[i].volume = jo.b("Volume");
         netByList[i].value = jo.b("Value");
      }
      return netByList;
   }
}
