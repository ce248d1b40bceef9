/*
 * Reads the text of an IQP|9 message one character at a time, and writes such a message back out.
 * init must come first, because it creates the Title being filled, the TypedRefG builder and the
 * listener list. onChar appends each character to the title text until CR or LF, then sends
 * listeners a TypedRefG built from copyTitle and returns false. reset clears the text before the
 * next message.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Title;
import com.a.b.c.d.wrappers.TypedRefG;
import com.a.b.c.f.list.TypedList;

public class PingParser extends ControlChars implements Resettable
{
	private Title message;
	private TypedRefG builder;
	private TypedList<Listener> listeners;

	/**
	 * IQP formators.
	 */
	public String format(Message2 message)
	{
		StringBuffer msgBuffer = new StringBuffer();
		Title title = (Title) message;
		// The argument is cast to Title; text "hi" gives "IQP|9|hi\r\n".
		return msgBuffer //
				.append("IQP|9").append(fieldSeparator) //
				.append(title.getText()) //
				.append(carriageReturn) //
				.append(lineFeed) //
				.toString();
	}

	public void init()
	{
		message = new Title();
		builder = new TypedRefG(message);
		listeners = new TypedList<Listener>();
	}

	public void addListener(Listener listener)
	{
		synchronized (listeners.getLock())
		{
			listeners.add(listener);
		}
	}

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
		// Either CR or LF ends the text, so neither can be part of it.
		if (c == carriageReturn || c == lineFeed)
		{
			builder.setTitle(message);
			MessageEvent refs = new TypedRefG(message.copyTitle());
			fireEvent(this, refs);
			return false;
		}
		else
		{
			message.setText(new StringBuffer(message.getText()).append(c).toString());
			return true;
		}
	}

	@Override
	public void reset()
	{
		message.clearText();
	}
}
