/*
 * Keeps the Summary passed to the constructor, readable through a Lombok-generated getter.
 */
package com.a.b.holders;

import com.trading.app.data.model.Summary;
import com.a.b.util.WrapperBase;
import lombok.Getter;

public class FontLink extends WrapperBase {
    @Getter
    private Summary font;

    public FontLink(Summary summary) {
        font = summary;
    }
}
