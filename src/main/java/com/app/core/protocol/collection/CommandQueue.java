package com.app.core.protocol.collection;

import com.a.b.util.collect.RingBuffer;

/**
 * First-in first-out queue of session commands; callers on other threads add while the worker
 * polls, so each call is synchronized.
 */
public class CommandQueue<E> extends RingBuffer {

    @Override
    public synchronized void add(Object element) {
        super.add(element);
    }

    @Override
    public synchronized int size() {
        return super.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized E poll() {
        return (E) super.poll();
    }
}
