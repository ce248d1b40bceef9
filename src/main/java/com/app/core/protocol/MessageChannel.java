/*
 * Declares a channel that writes, reads and pushes either raw byte arrays or data passed through a
 * HeaderHandler, and can drop a handler; it extends the empty Transmittable type.
 */
package com.app.core.protocol;

import com.app.core.protocol.handler.HeaderHandler;

/**
 * MessageChannel
 */
public interface MessageChannel extends Transmittable {

    public void write(final HeaderHandler headerHandler);

    public void write(final byte[] data);

    public void read(final HeaderHandler headerHandler);

    public void read(final byte[] data);

    public void push(final HeaderHandler headerHandler);

    public void push(final byte[] data);

    public void drop(final HeaderHandler headerHandler);
}
