/*
 * Keeps the Quote given at construction in a private field that has no accessor.
 */
package com.a.b.holders;

import com.trading.app.data.model.Quote;
import com.a.b.util.WrapperBase;

public class TextLink extends WrapperBase {
    private Quote text;

    public TextLink(Quote quote) {
        text = quote;
    }
}
