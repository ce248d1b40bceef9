/*
 * Keeps the FieldParser passed to the constructor, readable through a Lombok-generated getter.
 */
package com.a.b.holders;

import com.trading.app.data.model.FieldParser;
import com.a.b.util.WrapperBase;
import lombok.Getter;

public class SourceLink extends WrapperBase {
    @Getter
    private FieldParser source;

    public SourceLink(FieldParser fieldParser) {
        source = fieldParser;
    }
}
