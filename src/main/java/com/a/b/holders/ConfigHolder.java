/*
 * Holds a UserSession, created eagerly, with Lombok-generated getter and setter so callers can
 * replace it.
 */
package com.a.b.holders;

import com.trading.app.data.model.UserSession;
import com.a.b.util.WrapperBase;
import lombok.Getter;
import lombok.Setter;

public class ConfigHolder extends WrapperBase {
    @Getter
    @Setter
    private UserSession config = new UserSession();
}
