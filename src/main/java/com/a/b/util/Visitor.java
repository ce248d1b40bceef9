/*
 * Single-method callback taking an object together with a WrapperBase instance.
 */
package com.a.b.util;

public interface Visitor {

    void accept(Object obj, WrapperBase wrapper);

}
