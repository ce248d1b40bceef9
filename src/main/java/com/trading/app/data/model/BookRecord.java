/*
 * Holds one book's descriptive text, display flags, money figures and physical dimensions as plain
 * mutable fields. Every setter stores its argument as given and every getter returns the stored
 * field, so nothing is computed, validated or kept in step between fields. The static copyFrom
 * assigns all fields declared here from one instance onto another in a single call. Several
 * fields, such as series, tags and stock, have no getter in this class, so within it their values
 * are read only by copyFrom.
 */
package com.trading.app.data.model;

public class BookRecord extends BaseModel {
   /**
    * Text fields start as null and stay null until their setter or copyFrom assigns them; setters
    * accept null and empty strings alike.
    */
   private String title;
   private String subtitle;
   private String author;
   private String publisher;
   private String edition;
   private String isbn;
   private String language;
   private String series;
   private String category;
   private String genre;
   private String rating;
   private String tags;
   private String keywords;
   private String summary;
   private String notes;
   private String location;
   private String coverUrl;
   private String thumbnail;
   private String sourceUrl;
   private String format;
   private String binding;
   private String description;
   private String link;
   private String reviewNote;
   /**
    * Flags default to false, so a fresh record reads as not enabled, not locked and not hidden
    * until set.
    */
   private boolean visible;
   private boolean enabled;
   private boolean locked;
   private boolean hidden;
   private boolean archived;
   /**
    * Numeric fields default to 0.0 and take any double, including negative values and NaN, since
    * no setter checks its argument.
    */
   private double price;
   private double weight;
   private String imagePath;
   private double height;
   private double width;
   private double depth;
   private double length;
   private double surcharge;
   private double fee;
   private double discount;
   private double shipping;
   private double handling;
   private double extra;
   private double adjust;
   private double offset;
   private double stock;
   private double cost;
   private double markup;
   private double ratio;
   private double margin;

   /**
    * Stores the argument unchanged; null or an empty string replaces any earlier title.
    */
   public void setTitle(String value) {
      this.title = value;
   }

   public void setSubtitle(String value) {
      this.subtitle = value;
   }

   /**
    * Assigns each field of source onto target in declaration order. Only the fields declared in
    * this class are assigned, so any state the target inherits from BaseModel is left as it was. A
    * null source or target throws NullPointerException at the first assignment, before target
    * changes; passing the same object as both leaves it unchanged.
    */
   public static void copyFrom(BookRecord source, BookRecord target) {
      // String fields end up referring to the same String objects as source, which cannot be
      // modified in place, so later edits to source never show through target.
      target.title = source.title;
      target.subtitle = source.subtitle;
      target.author = source.author;
      target.publisher = source.publisher;
      target.edition = source.edition;
      target.isbn = source.isbn;
      target.language = source.language;
      target.series = source.series;
      target.category = source.category;
      target.genre = source.genre;
      target.rating = source.rating;
      target.tags = source.tags;
      target.keywords = source.keywords;
      target.summary = source.summary;
      target.notes = source.notes;
      target.location = source.location;
      target.coverUrl = source.coverUrl;
      target.thumbnail = source.thumbnail;
      target.sourceUrl = source.sourceUrl;
      target.format = source.format;
      target.binding = source.binding;
      target.description = source.description;
      target.link = source.link;
      target.reviewNote = source.reviewNote;
      // Flags and numbers are primitives copied by value, so changing source afterwards does not
      // affect target.
      target.visible = source.visible;
      target.enabled = source.enabled;
      target.locked = source.locked;
      target.hidden = source.hidden;
      target.archived = source.archived;
      // Money values are copied as raw doubles with no rounding, so a price of 19.99 arrives as
      // exactly the same double.
      target.price = source.price;
      target.weight = source.weight;
      target.imagePath = source.imagePath;
      target.height = source.height;
      target.width = source.width;
      target.depth = source.depth;
      target.length = source.length;
      target.surcharge = source.surcharge;
      target.fee = source.fee;
      target.discount = source.discount;
      target.shipping = source.shipping;
      target.handling = source.handling;
      target.extra = source.extra;
      target.adjust = source.adjust;
      target.offset = source.offset;
      target.stock = source.stock;
      target.cost = source.cost;
      target.markup = source.markup;
      target.ratio = source.ratio;
      target.margin = source.margin;
   }

   public void setAuthor(String value) {
      this.author = value;
   }

   public void setPublisher(String value) {
      this.publisher = value;
   }

   public void setEdition(String value) {
      this.edition = value;
   }

   public void setIsbn(String value) {
      this.isbn = value;
   }

   public void setLanguage(String value) {
      this.language = value;
   }

   public void setSeries(String value) {
      this.series = value;
   }

   public void setCategory(String value) {
      this.category = value;
   }

   public void setGenre(String value) {
      this.genre = value;
   }

   public void setRating(String value) {
      this.rating = value;
   }

   public void setTags(String value) {
      this.tags = value;
   }

   public void setKeywords(String value) {
      this.keywords = value;
   }

   public void setSummary(String value) {
      this.summary = value;
   }

   public void setNotes(String value) {
      this.notes = value;
   }

   public void setLocation(String value) {
      this.location = value;
   }

   public void setCoverUrl(String value) {
      this.coverUrl = value;
   }

   public void setThumbnail(String value) {
      this.thumbnail = value;
   }

   public void setSourceUrl(String value) {
      this.sourceUrl = value;
   }

   public void setFormat(String value) {
      this.format = value;
   }

   public void setBinding(String value) {
      this.binding = value;
   }

   public void setDescription(String value) {
      this.description = value;
   }

   public void setLink(String value) {
      this.link = value;
   }

   public void setReviewNote(String value) {
      this.reviewNote = value;
   }

   /**
    * visible and hidden are separate fields with separate setters, so a record can be both visible
    * and hidden at once; no setter adjusts another flag.
    */
   public void setVisible(boolean value) {
      this.visible = value;
   }

   public void setEnabled(boolean value) {
      this.enabled = value;
   }

   public void setLocked(boolean value) {
      this.locked = value;
   }

   public void setHidden(boolean value) {
      this.hidden = value;
   }

   public void setArchived(boolean value) {
      this.archived = value;
   }

   public String getTitle() {
      return this.title;
   }

   public String getSubtitle() {
      return this.subtitle;
   }

   public String getAuthor() {
      return this.author;
   }

   public String getPublisher() {
      return this.publisher;
   }

   public String getEdition() {
      return this.edition;
   }

   public String getIsbn() {
      return this.isbn;
   }

   public String getLanguage() {
      return this.language;
   }

   public String getRating() {
      return this.rating;
   }

   public String getSummary() {
      return this.summary;
   }

   public String getCoverUrl() {
      return this.coverUrl;
   }

   public String getSourceUrl() {
      return this.sourceUrl;
   }

   public String getFormat() {
      return this.format;
   }

   public String getBinding() {
      return this.binding;
   }

   public String getDescription() {
      return this.description;
   }

   public String getReviewNote() {
      return this.reviewNote;
   }

   /**
    * Reports only the enabled flag; locked, hidden and archived do not affect it.
    */
   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public boolean isHidden() {
      return this.hidden;
   }

   /**
    * Returns the stored price as is; discount, shipping, handling and fee live in their own fields
    * and are never folded in, so price 20.0 with discount 5.0 still reads back 20.0.
    */
   public double getPrice() {
      return this.price;
   }

   public double getWeight() {
      return this.weight;
   }

   public void setPrice(double value) {
      this.price = value;
   }

   public void setWeight(double value) {
      this.weight = value;
   }

   public void setImagePath(String value) {
      this.imagePath = value;
   }

   /**
    * Dimensions carry no unit here; height, width, depth and length are independent values and
    * nothing checks that they are positive.
    */
   public void setHeight(double value) {
      this.height = value;
   }

   public void setWidth(double value) {
      this.width = value;
   }

   public void setDepth(double value) {
      this.depth = value;
   }

   public void setLength(double value) {
      this.length = value;
   }

   public void setSurcharge(double value) {
      this.surcharge = value;
   }

   public void setFee(double value) {
      this.fee = value;
   }

   public double getDiscount() {
      return this.discount;
   }

   public void setDiscount(double value) {
      this.discount = value;
   }

   public double getShipping() {
      return this.shipping;
   }

   public void setShipping(double value) {
      this.shipping = value;
   }

   public double getHandling() {
      return this.handling;
   }

   public void setHandling(double value) {
      this.handling = value;
   }

   public void setExtra(double value) {
      this.extra = value;
   }

   public void setAdjust(double value) {
      this.adjust = value;
   }

   public void setOffset(double value) {
      this.offset = value;
   }

   public double getCost() {
      return this.cost;
   }

   public void setCost(double value) {
      this.cost = value;
   }

   public double getMarkup() {
      return this.markup;
   }

   public void setMarkup(double value) {
      this.markup = value;
   }

   public void setRatio(double value) {
      this.ratio = value;
   }

   /**
    * margin is stored, not derived: after setCost(10.0) and setMarkup(0.5) it still reads 0.0
    * unless setMargin was called.
    */
   public double getMargin() {
      return this.margin;
   }

   public void setMargin(double value) {
      this.margin = value;
   }

   public double getFee() {
      return this.fee;
   }

   public double getHeight() {
      return this.height;
   }

   public double getWidth() {
      return this.width;
   }

   /**
    * Returns the path exactly as stored; coverUrl, thumbnail and imagePath are set independently
    * and may differ.
    */
   public String getImagePath() {
      return this.imagePath;
   }

   public double getDepth() {
      return this.depth;
   }

   /**
    * Returns the stored length, 0.0 until setLength or copyFrom assigns one.
    */
   public double getLength() {
      return this.length;
   }
}
