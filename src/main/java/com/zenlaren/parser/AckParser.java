/*
 * Reads the name carried by an IQP|0 message one character at a time, and writes such a message
 * back out. init must run first, because it creates the Token being filled, the TypedRefB builder
 * and the listener list. onChar appends characters to the token's name until a carriage return or
 * field separator, then sends listeners a TypedRefB built from copyToken. reset clears the name
 * for the next message.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Token;
import com.a.b.c.d.wrappers.TypedRefB;
import com.a.b.c.f.list.TypedList;

/**
 Parses and formats the IQP|0 message. Format is
 "IQP|0|{name}"

 */
public class AckParser extends ControlChars implements Resettable
{
	private Token message;
	private TypedRefB builder;
	private TypedList<Listener> listeners;

	/**
	 * IQP formators.
	 */
	public String format(Message2 message)
	{
		StringBuffer msgBuffer = new StringBuffer();
		Token token = (Token) message;
		// The argument is cast to Token, so any other Message2 throws; a name "abc" gives
		// "IQP|0|abc\r\n".
		return msgBuffer //
				.append("IQP|0").append(fieldSeparator) //
				.append(token.getName()) //
				.append(carriageReturn) //
				.append(lineFeed) //
				.toString();
	}

	public void init()
	{
		message = new Token();
		builder = new TypedRefB(message);
		listeners = new TypedList<Listener>();
	}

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
		if ((c == carriageReturn) || (c == fieldSeparator))
		{
			builder.setToken(message);
			MessageEvent refs = new TypedRefB(message.copyToken());
			fireEvent(this, refs);
			// False marks the end of the name; every other character returns true.
			return false;
		}
		else
		{
			message.setName(new StringBuffer(message.getName()).append(c).toString());
			return true;
		}
	}

	@Override
	public void reset()
	{
		message.clearName();
	}
}
