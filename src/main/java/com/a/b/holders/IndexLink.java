/*
 * Keeps a BookRecord exposed by a Lombok getter; it does not extend WrapperBase.
 */
package com.a.b.holders;

import com.trading.app.data.model.BookRecord;
import lombok.Getter;

public class IndexLink {
    @Getter
    private BookRecord index;

    public IndexLink(BookRecord bookRecord) {
        index = bookRecord;
    }
}
