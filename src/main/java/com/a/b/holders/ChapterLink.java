/*
 * Keeps the Tick given at construction; Lombok generates its getter.
 */
package com.a.b.holders;

import com.trading.app.data.model.Tick;
import com.a.b.util.WrapperBase;
import lombok.Getter;

public class ChapterLink extends WrapperBase {
    @Getter
    private Tick chapter;

    public ChapterLink(Tick tick) {
        chapter = tick;
    }
}
