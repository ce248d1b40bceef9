package com.a.b.holders;

import com.trading.app.data.model.ContactInfo;
import lombok.Getter;

/**
 * Holds one ContactInfo; it does not extend WrapperBase, so Visitor cannot take it.
 */
public class StyleLink  {
    @Getter
    private ContactInfo style;

    /**
     * Keeps the given reference as is; null is stored unchecked.
     */
    public StyleLink(ContactInfo contactInfo) {
        style = contactInfo;
    }
}
