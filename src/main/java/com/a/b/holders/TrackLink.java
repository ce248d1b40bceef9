/*
 * Keeps the Reading given at construction in a private field that has no accessor.
 */
package com.a.b.holders;

import com.trading.app.data.model.Reading;
import com.a.b.util.WrapperBase;

public class TrackLink extends WrapperBase {
    private Reading track;

    public TrackLink(Reading reading) {
        track = reading;
    }

}
