/*
 * Keeps the Sector given at construction in a private field that has no accessor.
 */
package com.a.b.holders;

import com.trading.app.data.model.Sector;
import com.a.b.util.WrapperBase;

public class BookLink extends WrapperBase {
    private Sector book;

    public BookLink(Sector sector) {
        book = sector;
    }
}
