/*
 * List over the base ObjectList whose get returns elements already cast to the type parameter.
 */
package com.a.b.c.f.list;

import com.a.b.util.collect.ObjectList;
import com.a.b.util.collect.Sequence;

public class TypedList<E> extends ObjectList {

    public TypedList() {
    }

    public TypedList(Sequence sequence) {
        super(sequence);
    }

    @Override
    public E get(int index) {
        // The cast is unchecked because of erasure, so a mismatched element fails with
        // ClassCastException only where the caller uses it as E.
        return (E) super.get(index);
    }
}
