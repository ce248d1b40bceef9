package com.app.core.protocol.api;

import com.app.core.protocol.event.MessageEvent;

/**
 * Interface to indicate can listen to Message Events.
 */
public interface Listener
{
	/**
	 * Called while the producer holds its listener lock, so it should not block or register
	 * listeners.
	 */
	public void onEvent(Object producer, MessageEvent event);
}
