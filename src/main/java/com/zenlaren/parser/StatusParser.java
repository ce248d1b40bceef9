/*
 * Parses and formats IQP|3 profile messages made of an author, a title and eight tag fields.
 * format writes the author and title after field separators, then the eight fields joined by item
 * separators, and ends with CR LF. onChar is a state machine over state.value from 0 to 9, one
 * state per field, and it appends each character to the matching Profile field. init creates the
 * state slot, profile and listener list and must come first. It leaves state.value as IntSlotE
 * sets it, so reset, which clears the profile and sets state 0, belongs before the first
 * character.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.app.protocol.record.EightFieldRecord;
import com.a.b.c.d.models.Profile;
import com.a.b.c.d.values.IntSlotE;
import com.a.b.c.d.wrappers.TypedRefC;
import com.a.b.c.f.list.TypedList;

public class StatusParser extends ControlChars implements Resettable
{
	private IntSlotE state;
	private Profile message;
	private TypedList<Listener> listeners;

	/**
	 * IQP formators.
	 */
	public String format(Message2 message)
	{
		StringBuffer msgBuffer = new StringBuffer();
		Profile particulars = (Profile) message;
		EightFieldRecord reference = particulars.getTags();
		// Author "A", title "T" and fields "1" to "8" give "IQP|3|A|T|1;2;3;4;5;6;7;8\r\n".
		return msgBuffer //
				.append("IQP|3").append(fieldSeparator) //
				.append(particulars.getAuthor()).append(fieldSeparator) //
				.append(particulars.getTitle()).append(fieldSeparator) //
				.append(reference.getFieldOne()).append(itemSeparator) //
				.append(reference.getFieldTwo()).append(itemSeparator) //
				.append(reference.getFieldThree()).append(itemSeparator) //
				.append(reference.getFieldFour()).append(itemSeparator) //
				.append(reference.getFieldFive()).append(itemSeparator) //
				.append(reference.getFieldSix()).append(itemSeparator) //
				.append(reference.getFieldSeven()).append(itemSeparator) //
				.append(reference.getFieldEight()) //
				.append(carriageReturn).append(lineFeed).toString();
	}

	public void init()
	{
		state = new IntSlotE();
		message = new Profile();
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

		// Carriage return only ends the message in the last field
		if (c == carriageReturn && state.value != 9)
		{
			// A CR before field eight, for example right after the author, stops parsing with no
			// event and no state change, so the partial profile stays until reset.
			return false;
		}

		// '|' ends states 0 and 1 (author and title), and ';' ends states 2 to 8 (tag fields one
		// to seven). State 9 gathers field eight until CR.
		switch (state.value)
		{
			case 0:
				// A ';' in state 0 or 1 becomes part of the author or title, and a '|' in states 2
				// to 9 becomes part of a tag field.
				if (c == fieldSeparator)
				{
					state.value = 1;
				}
				else
				{
					message.setAuthor(new StringBuffer(message.getAuthor()).append(c).toString());
				}
				return true;

			case 1:
				if (c == fieldSeparator)
				{
					state.value = 2;
				}
				else
				{
					message.setTitle(new StringBuffer(message.getTitle()).append(c).toString());
				}
				return true;

			case 2:
				if (c == itemSeparator)
				{
					state.value = 3;
				}
				else
				{
					message.getTags().setFieldOne(new StringBuffer(message.getTags().getFieldOne()).append(c).toString());
				}
				return true;

			case 3:
				if (c == itemSeparator)
				{
					state.value = 4;
				}
				else
				{
					message.getTags().setFieldTwo(new StringBuffer(message.getTags().getFieldTwo()).append(c).toString());
				}
				return true;

			case 4:
				if (c == itemSeparator)
				{
					state.value = 5;
				}
				else
				{
					message.getTags().setFieldThree(new StringBuffer(message.getTags().getFieldThree()).append(c).toString());
				}
				return true;

			case 5:
				if (c == itemSeparator)
				{
					state.value = 6;
				}
				else
				{
					message.getTags().setFieldFour(new StringBuffer(message.getTags().getFieldFour()).append(c).toString());
				}
				return true;

			case 6:
				if (c == itemSeparator)
				{
					state.value = 7;
				}
				else
				{
					message.getTags().setFieldFive(new StringBuffer(message.getTags().getFieldFive()).append(c).toString());
				}
				return true;

			case 7:
				if (c == itemSeparator)
				{
					state.value = 8;
				}
				else
				{
					message.getTags().setFieldSix(new StringBuffer(message.getTags().getFieldSix()).append(c).toString());
				}
				return true;

			case 8:
				if (c == itemSeparator)
				{
					state.value = 9;
				}
				else
				{
					message.getTags().setFieldSeven(new StringBuffer(message.getTags().getFieldSeven()).append(c).toString());
				}
				return true;

			case 9:
				if (c == carriageReturn)
				{
					// State stays at 9 after the event, so any characters that arrive before reset
					// keep extending field eight.
					TypedRefC profileRef = new TypedRefC(message.copyProfile());
					fireEvent(this, profileRef);
					return false;
				}
				else
				{
					message.getTags().setFieldEight(new StringBuffer(message.getTags().getFieldEight()).append(c).toString());
				}
				return true;

			default:
				// Any state outside 0 to 9 ends parsing at once.
				return false;
		}

	}

	@Override
	public void reset()
	{
		message.clearProfile();
		state.value = 0;
	}

}
