/*
 * Reads and writes a line in one of two shapes: a record of up to twenty-two '|'-separated fields,
 * or a lone flag value. serialize chooses the shape from the message's runtime type. accept parses
 * one character per call into a reusable Record and tells the shapes apart at the end of the first
 * field: a '|' continues a record, while a CR turns the first field into a Setting flag. A
 * completed message is copied, wrapped and passed to every listener, after which reset must run
 * before the next line. initialize must be called first because it creates all the working
 * objects.
 */
package com.zenlaren.parser;

import com.app.core.protocol.api.ControlChars;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.api.Message2;
import com.app.core.protocol.api.Resettable;
import com.app.core.protocol.event.MessageEvent;
import com.a.b.c.d.models.Record;
import com.a.b.c.d.models.Setting;
import com.a.b.c.d.values.IntSlotH;
import com.a.b.c.d.wrappers.TypedRefL;
import com.a.b.c.d.wrappers.TypedRefF;
import com.a.b.c.f.list.TypedList;

public class Iqp4Parser extends ControlChars implements Resettable {
	/**
	 * state.value is 0 to 21, the index of the record field being filled, fieldA through fieldV in
	 * order.
	 */
	private IntSlotH state;
	private Record record;
	/**
	 * Receives the flag when a line holds only a single field.
	 */
	private Setting sink;
	private TypedList<Listener> listeners;
	
	public String serialize(Message2 msg) {
		// Stays empty for a message that is neither a Record nor a Setting, so in that case only
		// CR LF is returned.
		String s = "";
		
		if (msg instanceof Record) {
			// serialize record message
			Record rec = (Record) msg;
			s = (new StringBuffer(s)).append("IQP|4").append('|').append(rec.getFieldA()).append('|').append(rec.getFieldB()).toString();
			
			// The slots are written after fieldA and fieldB in list order, each preceded by '|'.
			// Example: A "x", B "y" and slots ["p","q"] give "IQP|4|x|y|p|q" plus CR LF; an empty
			// list gives only the tag and the two fields.
			TypedList<String> fields = new TypedList<String>(rec.getSlots());
			
			int length = fields.size();
			for (int ii = 0; ii < length; ii++) {
				s = (new StringBuffer(s)).append('|').append(fields.get(ii)).toString();
			}
		} else if (msg instanceof Setting) {
			// serialize setting message
			Setting toz = (Setting) msg;
			// A setting line holds only the tag and the flag, for example "IQP|4|Z" followed by CR
			// LF.
			s = (new StringBuffer(s)).append("IQP|4").append('|').append(toz.getFlag().value).toString();
		}
		
		return (new StringBuffer(s)).append('\r').append('\n').toString();
	}
	
	public void initialize() {
		state = new IntSlotH();
		record = new Record();
		sink = new Setting();
		listeners = new TypedList<Listener>();
	}
	
	public void addListener(Listener listener) {
		// Uses the list's own lock so that an add cannot interleave with a dispatch loop on
		// another thread.
		synchronized (listeners.getLock()) {
			listeners.add(listener);
		}
	}
	
	public void dispatch(Object sender, MessageEvent event) {
		synchronized (listeners.getLock()) {
			// The size is read once, so a listener added from inside onEvent on this thread is
			// only called from the next dispatch.
			final int length = listeners.size();
			for (int ii = 0; ii < length; ii++) {
				listeners.get(ii).onEvent(sender, event);
			}
		}
	}
	
	public boolean accept(char c) {
		if (c == '\r' && state.value != 21 && state.value != 0) {
			/* a carriage return is only valid after the first or the last field */
			return false;
		}
		
		// Set only when a line completes. Dispatching after the switch gives both message shapes
		// the same return-false path.
		MessageEvent event = null;
		
		// Each state from 1 to 20 appends non-'|' characters to its field and advances on '|'.
		switch (state.value) {
		case 0:
			/* tag   */
			if (c == '|') {
				// Reading starts at the first field, so any text before the first '|' becomes
				// fieldA.
				state.value = 1;
			/* a lone first field is a setting flag */
			} else if (c == '\r') {
				if (record.getFieldA().length() == 0) {
					/* an empty first field carries no flag */
					return false;
				}
				// Only the first character of slot 0 is kept; a CR with an empty slot 0 is
				// rejected like any other misplaced CR.
				sink.setFlag(record.getFieldA().charAt(0));
				// The flag path leaves state at 0, and fieldA keeps the flag characters until
				// reset.
				event = new TypedRefF(sink.copySetting());
			} else {
				record.setFieldA((new StringBuffer(record.getFieldA())).append(c).toString());
			}
			break;
		case 1:
			/* set 1   */
			if (c == '|') {
				state.value = 2;
			} else {
				record.setFieldB((new StringBuffer(record.getFieldB())).append(c).toString());
			}
			break;
		case 2:
			/* set 2   */
			if (c == '|') {
				state.value = 3;
			} else {
				record.setFieldC((new StringBuffer(record.getFieldC())).append(c).toString());
			}
			break;
		case 3:
			/* set 3   */
			if (c == '|') {
				state.value = 4;
			} else {
				record.setFieldD((new StringBuffer(record.getFieldD())).append(c).toString());
			}
			break;
		case 4:
			/* set 4   */
			if (c == '|') {
				state.value = 5;
			} else {
				record.setFieldE((new StringBuffer(record.getFieldE())).append(c).toString());
			}
			break;
		case 5:
			/* set 5   */
			if (c == '|') {
				state.value = 6;
			} else {
				record.setFieldF((new StringBuffer(record.getFieldF())).append(c).toString());
			}
			break;
		case 6:
			/* set 6   */
			if (c == '|') {
				state.value = 7;
			} else {
				record.setFieldG((new StringBuffer(record.getFieldG())).append(c).toString());
			}
			break;
		case 7:
			/* set 7   */
			if (c == '|') {
				state.value = 8;
			} else {
				record.setFieldH((new StringBuffer(record.getFieldH())).append(c).toString());
			}
			break;
		case 8:
			/* set 8   */
			if (c == '|') {
				state.value = 9;
			} else {
				record.setFieldI((new StringBuffer(record.getFieldI())).append(c).toString());
			}
			break;
		case 9:
			/* set 9   */
			if (c == '|') {
				state.value = 10;
			} else {
				record.setFieldJ((new StringBuffer(record.getFieldJ())).append(c).toString());
			}
			break;
		case 10:
			/* set 10  */
			if (c == '|') {
				state.value = 11;
			} else {
				record.setFieldK((new StringBuffer(record.getFieldK())).append(c).toString());
			}
			break;
		case 11:
			/* set 11  */
			if (c == '|') {
				state.value = 12;
			} else {
				record.setFieldL((new StringBuffer(record.getFieldL())).append(c).toString());
			}
			break;
		case 12:
			/* set 12  */
			if (c == '|') {
				state.value = 13;
			} else {
				record.setFieldM((new StringBuffer(record.getFieldM())).append(c).toString());
			}
			break;
		case 13:
			/* set 13  */
			if (c == '|') {
				state.value = 14;
			} else {
				record.setFieldN((new StringBuffer(record.getFieldN())).append(c).toString());
			}
			break;
		case 14:
			/* set 14  */
			if (c == '|') {
				state.value = 15;
			} else {
				record.setFieldO((new StringBuffer(record.getFieldO())).append(c).toString());
			}
			break;	
		case 15:
			/* set 15  */
			if (c == '|') {
				state.value = 16;
			} else {
				record.setFieldP((new StringBuffer(record.getFieldP())).append(c).toString());
			}
			break;	
		case 16:
			/* set 16  */
			if (c == '|') {
				state.value = 17;
			} else {
				record.setFieldQ((new StringBuffer(record.getFieldQ())).append(c).toString());
			}
			break;	
		case 17:
			/* set 17  */
			if (c == '|') {
				state.value = 18;
			} else {
				record.setFieldR((new StringBuffer(record.getFieldR())).append(c).toString());
			}
			break;	
		case 18:
			/* set 18  */
			if (c == '|') {
				state.value = 19;
			} else {
				record.setFieldS((new StringBuffer(record.getFieldS())).append(c).toString());
			}
			break;	
		case 19:
			/* set 19  */
			if (c == '|') {
				state.value = 20;
			} else {
				record.setFieldT((new StringBuffer(record.getFieldT())).append(c).toString());
			}
			break;	
		case 20:
			/* set 20  */
			if (c == '|') {
				// Moves to 21, just as the other cases assign the next index. After this last
				// separator, only a CR can end the line.
				state.value++;
			} else {
				record.setFieldU((new StringBuffer(record.getFieldU())).append(c).toString());
			}
			break;	
		case 21:
			/* set 21  */
			if (c == '\r') {
				event = new TypedRefL(record.copyRecord());
			} else {
				record.setFieldV((new StringBuffer(record.getFieldV())).append(c).toString());
			}
			break;
		default:
			// Only reached when state holds a value outside 0 to 21.
			return false;
		}
		
		if (event != null) {
			dispatch(this, event);
			// Returning false tells the caller the line is finished. state is not advanced, so
			// reset is needed before new input.
			return false;
		}
		
		return true;
	}
	
	@Override
	public void reset() {
		state.value = 0;
		record.clearRecord();
		// The flag is cleared as well, since the previous line may have ended on either path.
		sink.resetFlag();
	}
}
