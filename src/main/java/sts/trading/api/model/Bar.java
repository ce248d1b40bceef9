/*
 * Plain holder for one bar: its date and its open, high, low and close prices.
 */
package sts.trading.api.model;

import java.util.Date;

public class Bar {
   public Date date;
   public double open;
   public double high;
   public double low;
   public double close;
}
