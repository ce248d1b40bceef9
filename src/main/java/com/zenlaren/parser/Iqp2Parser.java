/*
 * Parses and writes one line with a title and an author separated by '|', followed by twelve
 * setting values separated by ';'. serialize builds the whole line from a Bundle2, including the
 * leading "IQP|2" tag and a CR LF ending. accept consumes one character per call into a single
 * reusable Bundle2, and the int in state selects which field is being filled. When the last field
 * ends, accept passes a copy to every listener through dispatch. initialize must run before any
 * other method because it creates every field, and reset must run between messages because accept
 * never rewinds state.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Bundle2;
import com.app.protocol.record.TwelveFieldRecord;
import com.a.b.c.d.values.IntSlotG;
import com.a.b.c.d.wrappers.TypedRefM;
import com.a.b.c.f.list.TypedList;

public class Iqp2Parser extends ControlChars implements Resettable {
	/**
	 * state.value is the index of the field being filled: 0 is the title, 1 is the author, and 2
	 * to 13 are the twelve setting fields in order.
	 */
	private IntSlotG state;
	private Bundle2 message;
	/**
	 * Pointed at the working message when a message completes; the events that are sent out carry
	 * their own wrapper around a copy.
	 */
	private TypedRefM converter;
	private TypedList<Listener> listeners;
	
	public String serialize(Message2 msg) {
		final StringBuffer buff = new StringBuffer();
		final Bundle2 inn = (Bundle2) msg;
		final TwelveFieldRecord octo = inn.getSetting();
		
		// msg is cast without a check, so it must be a Bundle2. Example: title T, author A and
		// setting fields 1 to 12 give "IQP|2|T|A|1;2;3;4;5;6;7;8;9;10;11;12" followed by CR LF.
		buff.append("IQP|2").append('|').append(inn.getTitle())
				     .append('|').append(inn.getAuthor())
				     .append('|').append(octo.getFieldOne())
				     .append(';').append(octo.getFieldTwo())
				     .append(';').append(octo.getFieldThree())
				     .append(';').append(octo.getFieldFour())
				     .append(';').append(octo.getFieldFive())
				     .append(';').append(octo.getFieldSix())
				     .append(';').append(octo.getFieldSeven())
				     .append(';').append(octo.getFieldEight())
				     .append(';').append(octo.getFieldNine())
				     .append(';').append(octo.getFieldTen())
				     .append(';').append(octo.getFieldEleven())
				     .append(';').append(octo.getFieldTwelve())
				     .append('\r').append('\n');
		
		return buff.toString();
	}
	
	public void initialize() {
		state = new IntSlotG();
		message = new Bundle2();
		converter = new TypedRefM(message);
		listeners = new TypedList<Listener>();
	}
	
	public void addListener(Listener listener) {
		// Uses the list's own lock so that an add cannot interleave with a dispatch loop running
		// on another thread.
		synchronized (listeners.getLock()) {
			listeners.add(listener);
		}
	}

	public void dispatch(Object sender, MessageEvent event) {
		synchronized (listeners.getLock()) {
			// The size is read once, so a listener added from inside onEvent on this thread (the
			// lock is reentrant) is only called from the next dispatch.
			final int length = listeners.size();
			for (int ii = 0; ii < length; ii++) {
				listeners.get(ii).onEvent(sender, event);
			}
		}
	}

	public boolean accept(char c) {
		if (c == '\r' && state.value != 13) {
			/* a carriage return is only valid in the last field */
			return false;
		}
		
		// Each state appends non-separator characters to its own field one at a time and moves to
		// the next state on the separator. A return of true means keep feeding; false means the
		// character ended or rejected the message.
		switch (state.value) {
		case 0:
			if (c == '|') {
				state.value = 1;
			} else {
				// Reading starts directly at the title, so any text before the first '|' becomes
				// the title.
				message.setTitle((new StringBuffer(message.getTitle())).append(c).toString());
			}
			break;
		case 1:
			if (c == '|') {
				state.value = 2;
			} else {
				message.setAuthor((new StringBuffer(message.getAuthor())).append(c).toString());
			}
			break;
		case 2:
			if (c == ';') {
				state.value = 3;
			} else {
				message.getSetting().setFieldOne((new StringBuffer(message.getSetting().getFieldOne())).append(c).toString());
			}
			break;
		case 3:
			if (c == ';') {
				state.value = 4;
			} else {
				message.getSetting().setFieldTwo((new StringBuffer(message.getSetting().getFieldTwo())).append(c).toString());
			}
			break;
		case 4:
			if (c == ';') {
				state.value = 5;
			} else {
				message.getSetting().setFieldThree((new StringBuffer(message.getSetting().getFieldThree())).append(c).toString());
			}
			break;
		case 5:
			if (c == ';') {
				state.value = 6;
			} else {
				message.getSetting().setFieldFour((new StringBuffer(message.getSetting().getFieldFour())).append(c).toString());
			}
			break;
		case 6:
			if (c == ';') {
				state.value = 7;
			} else {
				message.getSetting().setFieldFive((new StringBuffer(message.getSetting().getFieldFive())).append(c).toString());
			}
			break;
		case 7:
			if (c == ';') {
				state.value = 8;
			} else {
				message.getSetting().setFieldSix((new StringBuffer(message.getSetting().getFieldSix())).append(c).toString());
			}
			break;
		case 8:
			if (c == ';') {
				state.value = 9;
			} else {
				message.getSetting().setFieldSeven((new StringBuffer(message.getSetting().getFieldSeven())).append(c).toString());
			}
			break;
		case 9:
			if (c == ';') {
				state.value = 10;
			} else {
				message.getSetting().setFieldEight((new StringBuffer(message.getSetting().getFieldEight())).append(c).toString());
			}
			break;
		case 10:
			if (c == ';') {
				state.value = 11;
			} else {
				message.getSetting().setFieldNine((new StringBuffer(message.getSetting().getFieldNine())).append(c).toString());
			}
			break;
		case 11:
			if (c == ';') {
				state.value = 12;
			} else {
				message.getSetting().setFieldTen((new StringBuffer(message.getSetting().getFieldTen())).append(c).toString());
			}
			break;
		case 12:
			if (c == ';') {
				state.value = 13;
			} else {
				message.getSetting().setFieldEleven((new StringBuffer(message.getSetting().getFieldEleven())).append(c).toString());
			}
			break;
		case 13:
			// Either ';' or CR ends field twelve, so for the line serialize writes, parsing stops
			// at the CR and the LF is never consumed.
			if (c == '\r' || c == ';') {
				/* message complete */
				converter.setBundle(message);
				// Listeners get a wrapped copyBundle result rather than the working message, which
				// reset clears for the next message.
				dispatch(this, new TypedRefM(message.copyBundle()));
				// state stays at 13, so without reset any further character other than ';' or CR
				// would be appended to field twelve.
				return false;
			} else {
				message.getSetting().setFieldTwelve((new StringBuffer(message.getSetting().getFieldTwelve())).append(c).toString());
			}
			break;
		default:
			// Only reached when state holds a value outside 0 to 13.
			return false;
		}
		return true;
	}
	
	@Override
	public void reset() {
		/* for reuse */
		state.value = 0;
		message.clearBundle();
	}
}
