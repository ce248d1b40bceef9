/*
 * Parses and formats IQP|1 messages, which carry either a catalog of key;value pairs or an index
 * of names and integer values. format writes a Catalog as "IQP|1|0" plus "|key;value" per entry,
 * and an Index as counts, ';'-joined names and ';'-joined numbers. onChar is a state machine over
 * state.value: states 0 to 3 fill the Catalog and states 4 to 6 fill the Index, and the first
 * field decides which path is taken. init creates the holders and must come first. reset then sets
 * buffer, name, fieldIndex and state, which onChar reads before it writes them.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.app.protocol.record.PairRecord;
import com.a.b.c.d.models.Catalog;
import com.a.b.c.d.models.Index;
import com.a.b.c.d.values.IntSlotC;
import com.a.b.c.d.values.IntSlotF;
import com.a.b.c.d.wrappers.TypedRefD;
import com.a.b.c.d.wrappers.TypedRefK;
import com.a.b.c.f.list.TypedList;

public class SubscriptionParser extends ControlChars implements Resettable
{
	/**
	 * Number of PairRecords added to the catalog; the record being filled is at fieldIndex - 1, so
	 * each add is paired with an increment.
	 */
	private int fieldIndex;
	private String buffer;
	/**
	 * Catalog name text gathered in state 1, after a ';' in the first field.
	 */
	private String name;
	private IntSlotF state;
	private Catalog message;
	private TypedRefD builder;
	private Index values;
	private TypedList<Listener> listeners;

	/**
	 * IQP formators.
	 */
	public String format(Message2 msg)
	{
		String res = "";
		if (msg instanceof Catalog)
		{
			Catalog cat = (Catalog) msg;
			// Entries (a,x) and (b,y) give "IQP|1|0|a;x|b;y" before CR LF.
			res = new StringBuffer("IQP|1").append("|0").toString();
			for (int u = 0, size = cat.getEntries().size(); u < size; u++)
			{
				PairRecord entry = ((PairRecord) (cat.getEntries().get(u)));
				res = new StringBuffer(res).append(fieldSeparator).append(entry.getFirst()).append(itemSeparator).append(entry.getSecond()).toString();
			}
		}
		else if (msg instanceof Index)
		{
			Index idx = (Index) msg;
			// Names n1 and n2 with values 4 and 7 give "IQP|1|2|n1;n2|2|4;7" before CR LF.
			res = new StringBuffer("IQP|1").append(fieldSeparator).append(idx.getNames().size()).append(fieldSeparator).toString();
			for (int u = 0, size = idx.getNames().size(); u < size; u++)
			{
				if (u != 0)
				{
					res = new StringBuffer(res).append(itemSeparator).toString();
				}
				res = new StringBuffer(res).append(idx.getNames().get(u)).toString();
			}
			res = new StringBuffer(res).append(fieldSeparator).append(idx.getEntries().size()).append(fieldSeparator).toString();
			for (int u = 0, size = idx.getEntries().size(); u < size; u++)
			{
				if (u != 0)
				{
					res = new StringBuffer(res).append(itemSeparator).toString();
				}
				int what = ((IntSlotC) (idx.getEntries().get(u))).value;
				res = new StringBuffer(res).append(what).toString();
			}
		}
		else
		{
			// Other message types get no line ending and yield an empty string.
			return "";
		}
		res = new StringBuffer(res).append(carriageReturn).append(lineFeed).toString();
		return res;
	}

	public void init()
	{
		state = new IntSlotF();
		message = new Catalog();
		builder = new TypedRefD(message);
		values = new Index();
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

		// carriage return only ends the message in states 3 and 6
		if ((c == carriageReturn) && !((state.value == 3) || (state.value == 6)))
		{
			// CR in any other state returns false without firing or changing state, so a partial
			// message stays until reset.
			return false;
		}

		switch (state.value)
		{
			// Given "0|a;x", the '0' selects the catalog path, and "2|n1;n2|..." selects the index
			// path. "k;name|" goes through state 1.
			case 0:
				// Name for catalog or number for sublist?
				if (c == fieldSeparator)
				{
					// Is catalog?
					if (buffer.equals("0"))
					{
						// Next state
						state.value = 2;
						// Only an exact "0" leads here; buffer keeps "0", and states 2 and 3 do
						// not read it.
						fieldIndex++;

						// Start a new entry
						message.getEntries().add(new PairRecord());
					}
					else
					{
						// Next state
						state.value = 4;
						buffer = "";
					}
				}
				else if (c == itemSeparator)
				{
					// Next state
					state.value = 1;
				}
				else
				{
					// Collect the value
					buffer = new StringBuffer(buffer).append(c).toString();
				}
				return true;

			case 1:
				if (c == fieldSeparator)
				{
					// Next state
					state.value = 2;
					fieldIndex++;

					// Start a new entry (catalog)
					PairRecord p = new PairRecord();
					p.setFirst(buffer);
					p.setSecond(name);
					message.getEntries().add(p);
					// An empty key, as in ";name|", makes name the catalog name, and the pair is
					// still stored.
					if (buffer == null || buffer.equals(""))
					{
						// Empty key: use this name as the catalog name
						message.setName(name);
					}
				}
				else
				{
					name = new StringBuffer(name).append(c).toString();
				}

				return true;

			case 2:
				// Expect pair
				if (c == itemSeparator)
				{
					// Next state
					state.value = 3;
				}
				else
				{
					// Add the data
					PairRecord p = (PairRecord) message.getEntries().get(fieldIndex - 1);
					// Characters are appended to whatever this record's first value already holds,
					// including a key set in state 1.
					p.setFirst(new StringBuffer(p.getFirst()).append(c).toString());
				}

				return true;

			case 3:
				// This either starts next entry or ends
				if (c == fieldSeparator)
				{
					// Add new entry, try to name the catalog
					state.value = 2;
					PairRecord p = (PairRecord) message.getEntries().get(fieldIndex - 1);
					// Only a finished entry whose key is exactly "0" names the catalog. The last
					// entry is not checked, because CR or LF ends the message without reaching
					// here.
					if (p.getFirst().equals("0"))
					{
						message.setName(p.getSecond());
					}
					fieldIndex++;

					// Start a new entry
					message.getEntries().add(new PairRecord());
				}
				else if (c == carriageReturn || c == lineFeed)
				{
					// Fill the event holder with the catalog
					builder.setCatalog(message);

					// New catalog received for listeners
					MessageEvent refs = new TypedRefD(message.copyCatalog());
					// State stays at 3 after the event, so reset is needed before the next
					// message.
					fireEvent(this, refs);
					return false;
				}
				else
				{
					PairRecord p = (PairRecord) message.getEntries().get(fieldIndex - 1);
					p.setSecond(new StringBuffer(p.getSecond()).append(c).toString());
				}

				return true;

			case 4:
				// get name of sublist				
				if (c == itemSeparator)
				{
					// Each ';' closes a name and '|' closes the last one, so "n1;;n2|" adds an
					// empty middle name.
					values.addName(buffer);
					buffer = "";
				}
				else
				{
					if (c == fieldSeparator)
					{
						values.addName(buffer);
						buffer = "";
						state.value = 5;
					}
					else
					{
						buffer = new StringBuffer(buffer).append(c).toString();
					}
				}
				return true;

			case 5:
				// get entry count
				if (c == fieldSeparator)
				{
					// The count digits are dropped here; state 6 reads values until CR.
					state.value = 6;
					buffer = "";
				}
				else
				{
					buffer = new StringBuffer(buffer).append(c).toString();
				}
				return true;

			case 6:
				// get values for sublist or return index
				if (c == carriageReturn)
				{
					// The last value is parsed in full, like values ended by ";".
					if (buffer.length() == 0 || !Character.isDigit(buffer.charAt(0)))
					{
						// Malformed value, end the message
						return false;
					}
					// The digit check above refuses an empty or signed last value such as "-3",
					// which the ';' branch would accept.
					int last;
					try
					{
						last = Integer.parseInt(buffer);
					}
					catch (NumberFormatException e)
					{
						// Malformed value, end the message
						return false;
					}
					IntSlotC what = new IntSlotC();
					what.value = last;
					values.addEntry(what);
					buffer = "";
					// Values added before a failed parse stay in the index until reset; an event
					// fires only when the final value parses.
					MessageEvent refs = new TypedRefK(values.copyIndex());
					fireEvent(this, refs);
					return false;
				}
				else
				{
					if (c == itemSeparator)
					{
						int parsed;
						try
						{
							// An empty value, as in "4;;7", throws here and ends parsing with no
							// event.
							parsed = Integer.parseInt(buffer);
						}
						catch (NumberFormatException e)
						{
							// Malformed value, end the message
							return false;
						}
						IntSlotC what = new IntSlotC();
						what.value = parsed;
						values.addEntry(what);
						buffer = "";
					}
					else
					{
						buffer = new StringBuffer(buffer).append(c).toString();
					}
				}
				return true;

			default:
				// Unknown state
				return false;
		}

	}

	@Override
	public void reset()
	{
		fieldIndex = 0;
		buffer = "";
		name = "";
		state.value = 0;
		message.clearCatalog();
		values.clearIndex();
	}

}
