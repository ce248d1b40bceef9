/*
 * Collects one row of column values into typed fields, keyed by column position rather than by
 * name. applyField maps a fixed set of column indexes to fields: text columns are stored as
 * strings, numeric columns are parsed with Double.parseDouble, and indexes not listed are ignored.
 * State builds up across calls: a later call for the same index overwrites the earlier value, and
 * a field whose column never arrives keeps its default of null or 0.0. The static format turns a
 * double into grouped text with at most two decimals.
 */
package com.trading.app.data.model;

public class FieldParser extends BaseModel {
   private String title;
   private String subtitle;
   private String author;
   private String publisher;
   private String edition;
   private String isbn;
   private String notes;
   private double price;
   private double weight;
   private double height;
   private double depth;
   private double length;
   private double volume;
   private double tax;
   private double discount;
   private double shipping;
   private double cost;
   private double markup;
   private double margin;
   private double fee;
   private double surcharge;
   private double extra;
   private double adjust;
   private double offset;
   private double ratio;
   private double rate;
   /**
    * limit, maximum, floor, ceiling and target are stored independently; nothing checks that floor
    * stays below ceiling or that a value stays under maximum.
    */
   private double limit;
   private double maximum;
   private double quantity;
   private double reorder;
   private double target;
   private double floor;
   private double ceiling;
   private double peak;
   private double capacity;
   private double reserve;
   private double credit;
   private double budget;
   private double spend;
   private double revenue;
   private double profit;
   private double goal;
   private double threshold;
   private double bonus;

   public String getTitle() {
      return this.title;
   }

   // Stores the value of the column with the given index; empty values leave numeric fields unchanged.
   public void applyField(int index, String value) {
      // The index selects the field: applyField(24, "12.5") sets price to 12.5, applyField(0, "")
      // sets title to the empty string, and applyField(5, "x") falls to default and stores
      // nothing. A null value is stored as is for text columns 0 to 3 and 13, but throws
      // NullPointerException for every other listed column because equals is called on it.
      switch(index) {
      case 0:
         this.title = value;
         return;
      case 1:
         this.subtitle = value;
         return;
      case 2:
         this.author = value;
         return;
      case 3:
         this.publisher = value;
         return;
      case 8:
         // Only the exact empty string is skipped; text of spaces passes this check, then
         // parseDouble trims it to nothing and throws NumberFormatException, as it does for "abc"
         // or grouped text such as "1,234.5". Surrounding whitespace is otherwise accepted, so " 7
         // " parses as 7.0.
         if(value.equals("")) {
            return;
         }

         // Parsed values keep full double precision with no rounding, so "3.75" stores 3.75.
         this.quantity = Double.parseDouble(value);
         return;
      case 13:
         this.notes = value;
         return;
      case 24:
         if(value.equals("")) {
            return;
         }

         this.price = Double.parseDouble(value);
         return;
      case 31:
         if(value.equals("")) {
            return;
         }

         this.maximum = Double.parseDouble(value);
         return;
      case 39:
         if(value.equals("")) {
            return;
         }

         this.weight = Double.parseDouble(value);
         return;
      case 46:
         if(value.equals("")) {
            return;
         }

         this.reorder = Double.parseDouble(value);
         return;
      case 54:
         if(value.equals("")) {
            return;
         }

         this.height = Double.parseDouble(value);
         return;
      case 56:
         if(value.equals("")) {
            return;
         }

         this.tax = Double.parseDouble(value);
         return;
      case 57:
         if(value.equals("")) {
            return;
         }

         this.length = Double.parseDouble(value);
         return;
      case 59:
         if(value.equals("")) {
            return;
         }

         this.volume = Double.parseDouble(value);
         return;
      case 61:
         if(value.equals("")) {
            return;
         }

         this.depth = Double.parseDouble(value);
         return;
      case 64:
         if(value.equals("")) {
            return;
         }

         this.discount = Double.parseDouble(value);
         return;
      case 65:
         if(value.equals("")) {
            return;
         }

         this.shipping = Double.parseDouble(value);
         return;
      case 66:
         if(value.equals("")) {
            return;
         }

         this.threshold = Double.parseDouble(value);
         return;
      case 67:
         if(value.equals("")) {
            return;
         }

         this.bonus = Double.parseDouble(value);
         return;
      case 68:
         if(value.equals("")) {
            return;
         }

         this.credit = Double.parseDouble(value);
         return;
      case 69:
         if(value.equals("")) {
            return;
         }

         this.reserve = Double.parseDouble(value);
         return;
      case 70:
         if(value.equals("")) {
            return;
         }

         this.cost = Double.parseDouble(value);
         return;
      case 73:
         if(value.equals("")) {
            return;
         }

         this.extra = Double.parseDouble(value);
         return;
      case 74:
         if(value.equals("")) {
            return;
         }

         this.markup = Double.parseDouble(value);
         return;
      case 76:
         if(value.equals("")) {
            return;
         }

         this.fee = Double.parseDouble(value);
         return;
      case 78:
         if(value.equals("")) {
            return;
         }

         this.surcharge = Double.parseDouble(value);
         return;
      case 80:
         if(value.equals("")) {
            return;
         }

         this.margin = Double.parseDouble(value);
         return;
      case 82:
         if(value.equals("")) {
            return;
         }

         this.offset = Double.parseDouble(value);
         return;
      case 83:
         if(value.equals("")) {
            return;
         }

         this.adjust = Double.parseDouble(value);
         return;
      case 90:
         if(value.equals("")) {
            return;
         }

         this.capacity = Double.parseDouble(value);
         return;
      case 94:
         if(value.equals("")) {
            return;
         }

         this.peak = Double.parseDouble(value);
         return;
      case 98:
         if(value.equals("")) {
            return;
         }

         this.floor = Double.parseDouble(value);
         return;
      case 99:
         if(value.equals("")) {
            return;
         }

         this.ceiling = Double.parseDouble(value);
         return;
      case 100:
         // edition and isbn are text yet use the same empty check as numeric columns, so an empty
         // value keeps the earlier edition instead of blanking it, unlike title at index 0.
         if(value.equals("")) {
            return;
         }

         this.edition = value;
         return;
      case 101:
         if(value.equals("")) {
            return;
         }

         this.isbn = value;
         return;
      case 106:
         if(value.equals("")) {
            return;
         }

         this.ratio = Double.parseDouble(value);
         return;
      case 110:
         if(value.equals("")) {
            return;
         }

         this.rate = Double.parseDouble(value);
         return;
      case 114:
         if(value.equals("")) {
            return;
         }

         this.target = Double.parseDouble(value);
         return;
      case 116:
         if(value.equals("")) {
            return;
         }

         this.goal = Double.parseDouble(value);
         return;
      case 117:
         if(value.equals("")) {
            return;
         }

         this.limit = Double.parseDouble(value);
         return;
      case 120:
         if(value.equals("")) {
            return;
         }

         this.budget = Double.parseDouble(value);
         return;
      case 121:
         if(value.equals("")) {
            return;
         }

         this.spend = Double.parseDouble(value);
         return;
      case 122:
         if(value.equals("")) {
            return;
         }

         this.revenue = Double.parseDouble(value);
         return;
      case 123:
         if(value.equals("")) {
            return;
         }

         this.profit = Double.parseDouble(value);
         return;
      // Unlisted indexes, including negative ones and gaps such as 4 to 7, return without touching
      // any field.
      default:
      }
   }

   public void setTitle(String value) {
      // Stores the title directly, replacing it even with null or an empty string, as applyField
      // does for index 0.
      this.title = value;
   }

   /**
    * Stays 0.0 until column 24 arrives with non-empty text, so a row with an empty price column
    * reads the same as one priced at zero.
    */
   public double getPrice() {
      return this.price;
   }

   public double getWeight() {
      return this.weight;
   }

   public double getHeight() {
      return this.height;
   }

   public double getDepth() {
      return this.depth;
   }

   public double getLength() {
      return this.length;
   }

   public double getVolume() {
      return this.volume;
   }

   public double getTax() {
      return this.tax;
   }

   public double getDiscount() {
      return this.discount;
   }

   public double getShipping() {
      return this.shipping;
   }

   public double getCost() {
      return this.cost;
   }

   public double getMarkup() {
      return this.markup;
   }

   public double getMargin() {
      return this.margin;
   }

   public double getFee() {
      return this.fee;
   }

   public double getSurcharge() {
      return this.surcharge;
   }

   public double getExtra() {
      return this.extra;
   }

   public double getAdjust() {
      return this.adjust;
   }

   public double getOffset() {
      return this.offset;
   }

   public double getRatio() {
      return this.ratio;
   }

   public double getRate() {
      return this.rate;
   }

   public double getLimit() {
      return this.limit;
   }

   /**
    * Column 13 is stored without the empty check, so an empty column 13 returns "" rather than the
    * previous note.
    */
   public String getNotes() {
      return this.notes;
   }

   /**
    * Groups thousands and keeps at most two fraction digits, rounding half-even: 1234.5 gives
    * "1,234.5", 0.125 gives "0.12", 0.375 gives "0.38" and 0.0 gives "0". Grouping and decimal
    * symbols follow the default locale, and a new DecimalFormat is built on each call so no
    * formatter instance is shared between callers.
    */
   public static String format(double value) {
      return new java.text.DecimalFormat("#,##0.##").format(value);
   }
}
