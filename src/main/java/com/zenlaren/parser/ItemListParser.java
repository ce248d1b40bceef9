package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.app.protocol.record.TripleRecord;
import com.a.b.c.d.models.Label;
import com.a.b.c.d.models.Session;
import com.a.b.c.d.values.IntSlotD;
import com.a.b.c.d.wrappers.TypedRefA2;
import com.a.b.c.d.wrappers.TypedRefE;
import com.a.b.c.f.list.TypedList;
import com.a.b.util.collect.ObjectList;

/**
 * Parses and formats IQP|5 lines: title|author|notes, then any number of |first;second;third
 * records.
 */
public class ItemListParser extends ControlChars implements Resettable
{
	private int fieldIndex;
	private IntSlotD state;
	private Session message;
	private Label fields;
	private TypedList<Listener> listeners;

	/**
	 * IQP formators.
	 */
	@SuppressWarnings("unchecked")
	public String format(Message2 message)
	{
		// Start with base protocol 
		String res = "IQP|5|";
		if (message instanceof Session)
		{
			Session session = (Session) message;

			// Title, author and notes
			res = new StringBuffer("IQP|5|").append(session.getTitle()).append('|').append(session.getAuthor()).append('|').append(session.getNotes()).toString();

			// Add each record's three values
			TripleRecord names;
			TypedList<TripleRecord> pages = new TypedList<TripleRecord>(session.getPages());
			for (int u = 0, size = pages.size(); u < size; u++)
			{
				names = pages.get(u);
				res = new StringBuffer(res).append('|').append(names.getFirst()).append(';').append(names.getSecond()).append(';').append(names.getThird()).toString();
			}
		}
		else if (message instanceof Label)
		{
			// Add the labelled title
			Label label = (Label) message;
			res = new StringBuffer("IQP|5|").append(label.getValue()).toString();
		}

		// Add line ending
		return new StringBuffer(res).append(carriageReturn).append(lineFeed).toString();
	}

	/**
	 * Does not call reset; fieldIndex starts at 0 and state is whatever IntSlotD starts with.
	 */
	public void init()
	{
		state = new IntSlotD();
		message = new Session();
		fields = new Label();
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
		// A CR in any other state returns false without publishing, so the caller can treat the
		// line as ended.
		if (((c == carriageReturn) && !((state.value == 5) || (state.value == 0))))
		{
			// Carriage return only ends the message in states 0 and 5
			return false;
		}

		switch (state.value)
		{
			case 0:
				// Record title
				if (c == fieldSeparator)
				{
					// End title
					state.value = 1;
				}
				else
				{
					// EOL
					if (c == carriageReturn)
					{
						// Only a title was sent, publish it as a label
						fields.setValue(message.getTitle());
						MessageEvent refs = new TypedRefE(fields.copyLabel());
						fireEvent(this, refs);
						return false;
					}
					else
					{
						message.setTitle(new StringBuffer(message.getTitle()).append(c).toString());
					}
				}
				return true;

			case 1:
				// Record author
				if (c == fieldSeparator)
				{
					// End the author
					state.value = 2;
				}
				else
				{
					message.setAuthor(new StringBuffer(message.getAuthor()).append(c).toString());
				}
				return true;

			case 2:
				// Record notes
				if (c == fieldSeparator)
				{
					// Start the first record
					fieldIndex++;
					state.value = 3;

					ObjectList pages = message.getPages();
					TripleRecord names = new TripleRecord();
					pages.add(names);
				}
				else
				{
					message.setNotes(new StringBuffer(message.getNotes()).append(c).toString());
				}
				return true;

			case 3:
				// Record first value
				if (c == itemSeparator)
				{
					// Move to next state
					state.value = 4;
				}
				else
				{
					// End of message, publish a copy of the session
					if (c == carriageReturn)
					{
						TypedRefA2 sessionRef = new TypedRefA2(message.copySession());
						fireEvent(this, sessionRef);
						// Returning false tells the caller the message is done; reset must be
						// called before the next line.
						return false;
					}
					else
					{
						// The record was added when "|" opened it, so this index is always valid
						// here.
						TripleRecord names = (TripleRecord) message.getPages().get(fieldIndex - 1);
						names.setFirst(new StringBuffer(names.getFirst()).append(c).toString());
					}
				}
				return true;

			case 4:
				// Record second value
				if (c == itemSeparator)
				{
					// Move to next state
					state.value = 5;
				}
				else
				{
					// Append to the current record
					TripleRecord names = (TripleRecord) message.getPages().get(fieldIndex - 1);
					names.setSecond(new StringBuffer(names.getSecond()).append(c).toString());
				}
				return true;

			// Only here does "|" open another record; a ";" is appended to the third value.
			case 5:
				// Record third value
				if (c == carriageReturn)
				{
					// End of message, publish a copy of the session
					TypedRefA2 sessionRef = new TypedRefA2(message.copySession());
					fireEvent(this, sessionRef);
					return false;
				}
				else
				{
					// Start of a new record?
					if (c == fieldSeparator)
					{
						// Move to new state
						fieldIndex++;
						state.value = 3;

						ObjectList pages = message.getPages();
						TripleRecord names = new TripleRecord();
						pages.add(names);
					}
					else
					{
						// Append to the current record
						TripleRecord names = (TripleRecord) message.getPages().get(fieldIndex - 1);
						names.setThird(new StringBuffer(names.getThird()).append(c).toString());
					}
				}

				return true;

			default:
				// Unknown states swallow chars and keep reading, unlike StatusParser, which
				// returns false.
				return true;
		}
	}

	@Override
	public void reset()
	{
		// Clears the reused session; published events hold copies, so they are unaffected.
		state.value = 0;
		message.clearSession();
		fields.clearValue();
		fieldIndex = 0;
	}

}
