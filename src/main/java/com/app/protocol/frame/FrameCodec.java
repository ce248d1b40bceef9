package com.app.protocol.frame;

import com.app.core.log.Logger;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.e.config.RecordBase;
import com.app.core.protocol.framed.state.ParseState;
import com.a.b.c.f.list.TypedList;

import java.io.ByteArrayOutputStream;

/**
 * 
 * Frame encoder and decoder 
 * 
 * */
public class FrameCodec extends ProtocolBase implements Resettable {
	private ParseState state; // Parser state
	private RecordBase session; // Message being assembled
	private String payload; // Cell being assembled
	private TypedList<Listener> listeners; // Registered listeners
	
	/**
	 * Must run before feed, encode, reset or addListener; until then the fields are null.
	 */
	public void initialize() {
		session = new RecordBase();
		state = new ParseState();
		listeners = new TypedList<Listener>();
	}
	
	/** Register event listener in synchronized mode */
	public void addListener(Listener l) {
		// Shares the list lock with notifyListeners, so a listener cannot be added while a notify
		// is iterating.
		synchronized (listeners.getLock()) {
			listeners.add(l);
		}
	}
	
	/** Notify all listeners of new message in synchronized mode */
	public void notifyListeners(Object source, MessageEvent e) {
		// Listeners run while the lock is held; a listener calling addListener from another thread
		// will wait until every listener has returned.
		synchronized (listeners.getLock()) {
			int size = listeners.size();
			for (int i = 0; i < size; i ++)
				listeners.get(i).onEvent(source, e);
		}
	}
	
	/** Feed one character of the encoded stream into the parser */
	public boolean feed(char newChar) {
		// States: 0 to 2 match "S21", 3 waits for STX (2), 4 reads the code, 5 reads the label, 6
		// reads cells. ETX (3) ends or aborts a frame.
		switch (state.index) {
			case 0 : // wait for the first character of the "S21" start sequence
				if (newChar == 'S') state.index = 1;
			break;
			
			case 1 :
				if (newChar == '2') state.index = 2;
				else state.index = 0; // start sequence broken
			break;
			
			case 2 :
				if (newChar == '1') state.index = 3;
				else if (newChar == 'S') state.index = 1; // possible new start sequence
				else state.index = 0; // start sequence broken
			break;
			
			case 3 :  // wait for STX
				if (newChar == 2) {
					// The previous message is cleared only once a full start sequence and STX
					// arrive, so stray bytes never touch it.
					session.clear();
					state.index = 4; // code mode
				}
				else if (newChar == 'S') state.index = 1; // possible new start sequence
				else state.index = 0; // no STX
			break;
			
			case 4 : // receive code until STX
				if (newChar == 2) state.index = 5; // end of code
				else if (newChar == 3) state.index = 0; // ETX, message aborted
				else session.setCode(new StringBuffer(session.getCode()).append(newChar).toString());
			break;
			
			case 5 : // receive label until STX
				if (newChar == 2) { payload = ""; state.index = 6; } // end of label
				else if (newChar == 3) state.index = 0; // ETX, message aborted
				else session.setLabel(new StringBuffer(session.getLabel()).append(newChar).toString());
			break;
			
			case 6 : // receive cells separated by STX until ETX
				if (newChar == 2) { // end of cell
					// A cell is stored only when its closing STX arrives; text between the last
					// STX and ETX is dropped.
					session.addCell(payload);
					payload = "";
				}
				else if (newChar == 3) { // ETX, message complete
					// Listeners get a copy of the session, so later clears leave the delivered
					// message unchanged.
					notifyListeners(this, new MessageEvent(new RecordBase(session)));
					state.index = 0; 
				}
				else payload = new StringBuffer(payload).append(newChar).toString();
			break;
			
			default : // SHOULD NEVER HAPPEN
				state.index = 0;
			break;
		}
		
		// Always returns true, whatever the character.
		return true;
	}
	
	/** Encode message to a byte stream */
	public byte[] encode(Message2 message, int index) {
		// Throws ClassCastException unless the message is a RecordBase; the index argument is
		// ignored.
		RecordBase record = (RecordBase) message;
		TypedList<String> cells;
		int n, cellCount;
		String s;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		
		try {
			// Start sequence
			os.write("S21".getBytes("UTF-8"), 0, 3);
			// Code
			os.write(2);
			os.write(record.getCode().getBytes("UTF-8"));
			// Label
			os.write(2);
			os.write(record.getLabel().getBytes("UTF-8"));
			// This STX ends the label. Each cell is then followed by its own STX, the form the
			// parser expects in state 6, so an empty record encodes as S21, STX, code, STX, label,
			// STX, ETX.
			os.write(2);
			
			cells = record.getCells();
			cellCount = record.getCellCount();

			for (n = 0; n < cellCount; n ++) {
				s = cells.get(n);
				os.write(s.getBytes("UTF-8"));
				os.write(2);
			}
			os.write(3); // ETX
		}
		catch (Exception e) {
			// On a write failure the partial bytes written so far are still returned.
			Logger.log(e);
		}
		
		return os.toByteArray();
	}
	
	@Override
	public void reset() {
		// Clears the message being assembled and returns to the start state; listeners stay
		// registered.
		session.clear();
		state.index = 0;
	}
}
