/*
 * Keeps a Portfolio in a private field with no accessor and no base class.
 */
package com.a.b.holders;

import com.trading.app.data.model.Portfolio;

public class TagLink {
    private Portfolio tag;

    public TagLink(Portfolio portfolio) {
        tag = portfolio;
    }

}
