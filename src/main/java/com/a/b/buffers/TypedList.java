/*
 * Narrows ObjectList's get so it returns the element type E instead of Object.
 */
package com.a.b.buffers;

import com.a.b.util.collect.ObjectList;
import com.a.b.util.collect.Sequence;

/**
 * 类型化列表
 *
 * @param <E> 元素类型
 */
public class TypedList<E> extends ObjectList {
    public TypedList() {
    }

    public TypedList(Sequence sequence) {
        super(sequence);
    }

    @Override
    public E get(int index) {
        // The cast is unchecked, so a wrongly typed element fails only where the caller uses it as
        // E.
        return (E) super.get(index);
    }
}
