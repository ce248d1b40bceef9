/*
 * Turns a "/Date(millis±hhmm)/" string into a Date shifted to the device's default time zone,
 * using raw offsets only, so daylight saving is ignored.
 */
package sts.trading.api.model;

import java.util.Date;
import java.util.TimeZone;

public class DateParser {
   public static Date parseDate(String jsonDate) {
      String content = jsonDate.substring(jsonDate.indexOf('(') + 1, jsonDate.indexOf(')'));
      // For "/Date(1000+0200)/" the zone is "+0200": the result is 1000 minus two hours, plus the
      // default zone's offset. A leading minus at index 0 is the number's sign, not a zone.
      int timezonePos = content.indexOf('+');
      if (timezonePos < 0) {
         timezonePos = content.lastIndexOf('-');
      }
      if (timezonePos <= 0) {
         timezonePos = content.length();
      }
      String millis = content.substring(0, timezonePos);
      String timezone = timezonePos < content.length() ? content.substring(timezonePos) : null;

      long lmillis = Long.parseLong(millis);
      if (timezone != null) {
         TimeZone tz = TimeZone.getTimeZone(new StringBuffer("GMT").append(timezone).toString());
         lmillis -= tz.getRawOffset();
      }
      TimeZone tz = TimeZone.getDefault();
      lmillis += tz.getRawOffset();
      Date result = new Date(lmillis);
      return result;
   }
}
