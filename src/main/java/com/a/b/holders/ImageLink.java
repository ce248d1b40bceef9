/*
 * Keeps the Metrics given at construction in a private field that has no accessor.
 */
package com.a.b.holders;

import com.trading.app.data.model.Metrics;
import com.a.b.util.WrapperBase;

public class ImageLink extends WrapperBase {
    private Metrics image;
    public ImageLink(Metrics metrics){
            image = metrics;
    }
}
