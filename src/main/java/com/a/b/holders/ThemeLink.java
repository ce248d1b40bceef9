/*
 * Keeps an Account exposed by a Lombok getter, outside WrapperBase.
 */
package com.a.b.holders;

import com.trading.app.data.model.Account;
import lombok.Getter;

public class ThemeLink {
    @Getter
    private Account theme;

    public ThemeLink(Account account) {
        theme = account;
    }
}
