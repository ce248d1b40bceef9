/*
 * Keeps a Profile exposed by a Lombok getter; it does not extend WrapperBase.
 */
package com.a.b.holders;

import com.trading.app.data.model.Profile;
import lombok.Getter;

public class LayoutLink {
    @Getter
    private Profile layout;

    public LayoutLink(Profile profile) {
        layout = profile;
    }
}
