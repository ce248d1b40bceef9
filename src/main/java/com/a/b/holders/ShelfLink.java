/*
 * Keeps the Valuation given at construction in a private field that has no accessor.
 */
package com.a.b.holders;

import com.trading.app.data.model.Valuation;
import com.a.b.util.WrapperBase;

public class ShelfLink extends WrapperBase {
    private Valuation shelf;

    public ShelfLink(Valuation valuation) {
        shelf = valuation;
    }
}
