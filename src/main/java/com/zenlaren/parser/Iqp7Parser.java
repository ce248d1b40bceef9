/*
 * Reads and writes a two-field line: a start and an end value separated by '|' and ended by CR LF.
 * accept fills one reusable Range a character at a time, with state 0 for the start and 1 for the
 * end. At the line end it passes a wrapped copy to every listener. initialize must run first, and
 * reset between lines.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Range;
import com.a.b.c.d.values.IntSlotJ;
import com.a.b.c.d.wrappers.TypedRefI;
import com.a.b.c.f.list.TypedList;

public class Iqp7Parser extends ControlChars implements Resettable {
	private IntSlotJ state;
	private Range message;
	private TypedRefI converter;
	private TypedList<Listener> listeners;
	
	public String serialize(Message2 msg) {
		final StringBuffer buff = new StringBuffer();
		final Range inn = (Range) msg;
		return buff.append("IQP|7").append('|').append(inn.getStart()).append('|').append(inn.getEnd()).append('\r').append('\n').toString();
	}
	
	public void initialize() {
		state = new IntSlotJ();
		message = new Range();
		converter = new TypedRefI(message);
		listeners = new TypedList<Listener>();
	}
	
	public void addListener(Listener listener) {
		synchronized (listeners.getLock()) {
			listeners.add(listener);
		}
	}
	
	public void dispatch(Object sender, MessageEvent event) {
		synchronized (listeners.getLock()) {
			final int length = listeners.size();
			// The size is read once, so a listener added during a callback waits until the next
			// dispatch.
			for (int ii = 0; ii < length; ii++) {
				listeners.get(ii).onEvent(sender, event);
			}
		}
	}
		
	public boolean accept(char c) {
		// There is no default branch: any state other than 0 or 1 ignores the character and still
		// returns true.
		switch (state.value) {
		case 0:
			if (c == '|') {
				state.value = 1;
			} else if (c == '\r' || c == '\n') {
				return false;
			} else {
				message.setStart((new StringBuffer(message.getStart())).append(c).toString());
			}
			break;
		case 1:
			// Only CR or LF ends the end value, so a later '|' is kept: "1|2|3" then CR gives
			// start "1" and end "2|3".
			if (c == '\r' || c == '\n') {
				converter.setRange(message);
				dispatch(this, new TypedRefI(message.copyRange()));
				// State stays at 1, so reset must run before the next line.
				return false;
			} else {
				message.setEnd((new StringBuffer(message.getEnd())).append(c).toString());
			}
			break;
		}
		return true;
	}
	
	@Override
	public void reset() {
		state.value = 0;
		message.clearRange();
	}
}
