package com.app.core.protocol.framed;

import com.app.core.protocol.framed.fields.FieldList;
import com.app.core.protocol.framed.state.ParseState;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.f.list.TypedList;

/**
 * Streams a framed message one char at a time: SOH (1) starts it, STX (2) separates tag, count and
 * each field, ETX (3) ends it. Call init before any other method.
 */
public class ProtocolParser implements Resettable
{
	private Object lock;
	private FieldList fields;
	private ParseState state;
	private String buffer;
	private TypedList<Listener> listeners;

	public void init()
	{
		lock = new Object();
		fields = new FieldList();
		state = new ParseState();
		listeners = new TypedList<Listener>();
		reset();
	}

	/**
	 * Adds listener to be notified when a complete message has been parsed. Thread-safe.
	 */
	public void addListener(Listener listener)
	{
		synchronized (listeners.getLock())
		{
			listeners.add(listener);
		}
	}

	/**
	 * Fire an event to all listeners. Thread-safe.
	 */
	public void fireEvent(Object producer, MessageEvent event)
	{
		synchronized (listeners.getLock())
		{
			for (int l = 0, size = listeners.size(); l < size; l++)
			{
				listeners.get(l).onEvent(producer, event);
			}
		}
	}

	public boolean onChar(char c)
	{
		// ETX is checked before the state, so it publishes whatever has been collected even if no
		// SOH was seen.
		if (c == 3)
		{
			// ETX assume no error and produce message
			fields.addItem(buffer);
			// The event wraps the shared fields object, and the reset below clears it, so
			// listeners must copy it during onEvent if they keep it.
			MessageEvent field_event = new MessageEvent(fields);
			fireEvent(this, field_event);
			reset();
			return true;
		}

		// ParseState starts at -1, but init calls reset, which sets it to 0, so the default branch
		// is reached only if state.index is set elsewhere.
		switch (state.index)
		{
			case 0:
				// Look for SOH
				if (c == 1)
				{
					// Bytes before SOH are dropped; SOH discards any partial buffer.
					buffer = "";
					state.index = 1;
				}
				return true;

			case 1:
				// Record tag up to STX
				if (c == 2)
				{
					// Next state
					fields.setTag(buffer);
					buffer = "";
					state.index = 2;
					return true;
				}
				// The tag collects every char up to the first STX, including SOH if it is repeated
				// here.
				buffer = new StringBuffer(buffer).append(c).toString();
				return true;

			case 2:
				// Record count up to STX
				if (c == 2)
				{
					// Next state
					fields.setCount(buffer);
					buffer = "";
					state.index = 3;
					return true;
				}
				buffer = new StringBuffer(buffer).append(c).toString();
				return true;

			case 3:
				// Fields are separated by STX
				if (c == 2)
				{
					// Add field and clear buffer
					fields.addItem(buffer);
					buffer = "";
				}
				else
				{
					buffer = new StringBuffer(buffer).append(c).toString();
				}
				return true;

			default:
				// Unexpected state... just reset
				reset();
				return true;
		}
	}

	/**
	 * Leaves listeners and the lock in place; only parse state and collected fields are cleared.
	 */
	@Override
	public void reset()
	{
		state.index = 0;
		buffer = "";
		fields.clear();
	}

	/**
	 * Returns the lock object created in init.
	 */
	public Object getLock()
	{
		return lock;
	}
}
