/*
 * Keeps the Token given at construction; Lombok generates its getter.
 */
package com.a.b.holders;

import com.trading.app.data.model.Token;
import com.a.b.util.WrapperBase;
import lombok.Getter;

public class CoverLink extends WrapperBase {
    @Getter
    private Token cover;

    public CoverLink(Token token) {
        cover = token;
    }
}
