/*
 * Carries one status snapshot: identifying strings, numeric readings, boolean flags and three
 * integer counters, each set and read through plain accessors with no checks. PollingController
 * reads only level, count and index from it: a record whose level equals its count ends polling,
 * and that record's index is then stored in StockConfig.currentIndex.
 */
package com.trading.app.data.model;

public class StatusRecord extends BaseModel {
   private String name;
   private String code;
   private String label;
   private String category;
   /**
    * Readings default to 0.0 and carry no unit here; nothing checks their range or sign.
    */
   private double speed;
   private double power;
   private double torque;
   private double voltage;
   private double current;
   /**
    * Flags default to false and are independent, so a record can be both ready and faulted.
    */
   private boolean enabled;
   private boolean active;
   private boolean ready;
   private boolean faulted;
   private boolean online;
   /**
    * PollingController compares level with count: level 3 with count 3 is a match, level 3 with
    * count 4 is not.
    */
   private int level;
   private int count;
   /**
    * index is read by PollingController only from a matching record.
    */
   private int index;
   private String mode;
   private String state;

   public void setName(String value) {
      this.name = value;
   }

   public void setCode(String value) {
      this.code = value;
   }

   public void setLabel(String value) {
      this.label = value;
   }

   public void setCategory(String value) {
      this.category = value;
   }

   public void setSpeed(double value) {
      this.speed = value;
   }

   public void setPower(double value) {
      this.power = value;
   }

   public void setTorque(double value) {
      this.torque = value;
   }

   public void setVoltage(double value) {
      this.voltage = value;
   }

   public void setCurrent(double value) {
      this.current = value;
   }

   public void setEnabled(boolean value) {
      this.enabled = value;
   }

   public void setActive(boolean value) {
      this.active = value;
   }

   public void setReady(boolean value) {
      this.ready = value;
   }

   public void setFaulted(boolean value) {
      this.faulted = value;
   }

   public void setOnline(boolean value) {
      this.online = value;
   }

   /**
    * Any int is accepted, including negatives and zero.
    */
   public void setLevel(int value) {
      this.level = value;
   }

   public void setCount(int value) {
      this.count = value;
   }

   public void setIndex(int value) {
      this.index = value;
   }

   public void setState(String value) {
      this.state = value;
   }

   public String getName() {
      return this.name;
   }

   public String getCode() {
      return this.code;
   }

   public String getLabel() {
      return this.label;
   }

   public String getCategory() {
      return this.category;
   }

   public double getSpeed() {
      return this.speed;
   }

   public double getPower() {
      return this.power;
   }

   public double getTorque() {
      return this.torque;
   }

   public double getVoltage() {
      return this.voltage;
   }

   public double getCurrent() {
      return this.current;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isReady() {
      return this.ready;
   }

   public boolean isFaulted() {
      return this.faulted;
   }

   public boolean isOnline() {
      return this.online;
   }

   public int getLevel() {
      return this.level;
   }

   public int getCount() {
      return this.count;
   }

   public int getIndex() {
      return this.index;
   }

   public String getMode() {
      return this.mode;
   }

   /**
    * Returns the stored state, null until setState is called.
    */
   public String getState() {
      return this.state;
   }
}
