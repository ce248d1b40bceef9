package com.trading.app.data.model;

/**
 * The signed-in user's session: client tag (label), user, stored password (code) and the login flags.
 */
public class AccountFlags extends BaseModel {
   String label;
   String name;
   String userId;
   String code;
   String sessionKey;
   String pin;
   boolean strict;
   boolean visible;
   boolean active;
   boolean enabled;
   boolean locked;
   boolean reviewed;
   boolean archived;
   boolean marked;
   boolean pending;
   boolean hidden;
   boolean pinLoggedIn;

   public String getLabel() {
      return this.label;
   }

   public String getName() {
      return this.name;
   }

   public String getUserId() {
      return this.userId;
   }

   public String getCode() {
      return this.code;
   }

   public String getSessionKey() {
      return this.sessionKey;
   }

   public boolean getStrict() {
      return this.strict;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public boolean isActive() {
      return this.active;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public boolean isPinLoggedIn() {
      return this.pinLoggedIn;
   }

   public void setCode(String value) {
      this.code = value;
   }

   public void setPin(String value) {
      this.pin = value;
   }

   public void setReviewed(boolean value) {
      this.reviewed = value;
   }

   public void setArchived(boolean value) {
      this.archived = value;
   }

   public void setMarked(boolean value) {
      this.marked = value;
   }

   public void setPending(boolean value) {
      this.pending = value;
   }

   public void setHidden(boolean value) {
      this.hidden = value;
   }

   public void setPinLoggedIn(boolean value) {
      this.pinLoggedIn = value;
   }

}