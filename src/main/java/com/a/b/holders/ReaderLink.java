/*
 * Keeps the StatusRecord passed to the constructor, readable through a Lombok-generated getter.
 */
package com.a.b.holders;

import com.trading.app.data.model.StatusRecord;
import com.a.b.util.WrapperBase;
import lombok.Getter;

public class ReaderLink extends WrapperBase {
    @Getter
    private StatusRecord reader;

    public ReaderLink(StatusRecord statusRecord) {
        reader = statusRecord;
    }
}
