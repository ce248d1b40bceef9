/*
 * Reads and writes a two-field line: a begin and a finish value separated by '|' and ended by CR
 * LF. accept fills one reusable Span a character at a time, with state 0 for the begin and 1 for
 * the finish. At the line end it passes a wrapped copy to every listener. initialize must run
 * first, and reset between lines.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Span;
import com.a.b.c.d.values.IntSlotK;
import com.a.b.c.d.wrappers.TypedRefJ;
import com.a.b.c.f.list.TypedList;

public class Iqp8Parser extends ControlChars implements Resettable {
	private IntSlotK state;
	private Span message;
	private TypedRefJ converter;
	private TypedList<Listener> listeners;
	
	public String serialize(Message2 msg) {
		final StringBuffer buff = new StringBuffer();
		final Span inn = (Span) msg;
		return buff.append("IQP|8").append('|').append(inn.getBegin()).append('|').append(inn.getFinish()).append('\r').append('\n').toString();
	}
	
	public void initialize() {
		state = new IntSlotK();
		message = new Span();
		converter = new TypedRefJ(message);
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
				message.setBegin((new StringBuffer(message.getBegin())).append(c).toString());
			}
			break;
		case 1:
			// Only CR or LF ends the finish value, so a later '|' is kept: "x|y|z" then LF gives
			// begin "x" and finish "y|z".
			if (c == '\r' || c == '\n') {
				converter.setSpan(message);
				dispatch(this, new TypedRefJ(message.copySpan()));
				// State stays at 1, so reset must run before the next line.
				return false;
			} else {
				message.setFinish((new StringBuffer(message.getFinish())).append(c).toString());
			}
			break;
		}
		return true;
	}
	
	@Override
	public void reset() {
		state.value = 0;
		message.clearSpan();
	}
}
