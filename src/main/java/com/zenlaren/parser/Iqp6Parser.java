/*
 * Reads and writes a two-field line: a first and a second value separated by '|' and ended by CR
 * LF. accept fills one reusable Pair a character at a time, with state 0 for the first value and 1
 * for the second. At the line end it passes a wrapped copy to every listener. initialize must run
 * first, and reset between lines.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Pair;
import com.a.b.c.d.values.IntSlotI;
import com.a.b.c.d.wrappers.TypedRefH;
import com.a.b.c.f.list.TypedList;

public class Iqp6Parser extends ControlChars implements Resettable {
	private IntSlotI state;
	private Pair message;
	private TypedRefH converter;
	private TypedList<Listener> listeners;
	
	public String serialize(Message2 msg) {
		final StringBuffer buff = new StringBuffer();
		final Pair inn = (Pair) msg;
		return buff.append("IQP|6").append('|').append(inn.getFirst()).append('|').append(inn.getSecond()).append('\r').append('\n').toString();
	}
	
	public void initialize() {
		state = new IntSlotI();
		message = new Pair();
		converter = new TypedRefH(message);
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
				message.setFirst((new StringBuffer(message.getFirst())).append(c).toString());
			}
			break;
		case 1:
			// Only CR or LF ends the second value, so a later '|' is kept: "a|b|c" then LF gives
			// first "a" and second "b|c".
			if (c == '\r' || c == '\n') {
				converter.setPair(message);
				dispatch(this, new TypedRefH(message.copyPair()));
				// State stays at 1, so reset must run before the next line.
				return false;
			} else {
				message.setSecond((new StringBuffer(message.getSecond())).append(c).toString());
			}
			break;
		}
		return true;
	}	
	
	@Override
	public void reset() {
		state.value = 0;
		message.clearPair();
	}
}
