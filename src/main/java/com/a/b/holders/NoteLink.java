/*
 * Keeps the TradeSettings passed to the constructor, readable through a Lombok-generated getter.
 */
package com.a.b.holders;

import com.trading.app.data.model.TradeSettings;
import com.a.b.util.WrapperBase;
import lombok.Getter;

public class NoteLink extends WrapperBase {
    @Getter
    private TradeSettings note;

    public NoteLink(TradeSettings tradeSettings) {
        note = tradeSettings;
    }
}
