/*
 * Keeps a Login exposed by a Lombok getter, outside WrapperBase.
 */
package com.a.b.holders;

import com.trading.app.data.model.Login;
import lombok.Getter;

public class MarkLink  {
    @Getter
    private Login mark;

    public MarkLink(Login login) {
        mark = login;
    }
}
