package com.brilaria.gateway;

import com.brilaria.core.api.ClientCallbacks;
import com.app.core.protocol.framed.ProtocolParser;
import com.app.core.protocol.framed.fields.FieldList;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.event.MessageEvent;
import com.app.core.protocol.MessageChannel;
import com.app.core.protocol.Transmittable;
import com.app.core.protocol.handler.HeaderHandler;
import com.app.core.protocol.event.DataEvent;

public class ProtocolBridge {
    private MessageChannel channel;
    private ProtocolParser parser;
    private ClientCallbacks callbacks;

    public void attach(Transmittable client) {
        // The client must also implement MessageChannel or this cast throws ClassCastException.
        channel = (MessageChannel) client;
        // Registered before the parser exists, so payloads arriving first are ignored by the null
        // check rather than failing.
        channel.drop(new HeaderHandler() {
            public void handle(Object sender, DataEvent e) {
                if (parser == null) {
                    return;
                }
                synchronized (parser.getLock()) {
                    byte[] data = e.getPayload().getBytes();
                    int length = data.length;
                    for (int i = 0; i < length; i++) {
                        // Each signed byte is widened to a char, so bytes of 0x80 or more become
                        // chars of 0xFF80 and above, not their unsigned value.
                        parser.onChar((char) data[i]);
                    }
                }
            }
        });
        parser = new ProtocolParser();
        parser.init();
        parser.reset();
        parser.addListener(new Listener() {
            public void onEvent(Object source, MessageEvent e) {
                FieldList message = new FieldList((FieldList)e.getMessage());
                // callbacks must be set before the first complete message, or this throws
                // NullPointerException.
                callbacks.handle(message);
            }
        });
    }

    public void setCallbacks( ClientCallbacks callbacks ) {
        this.callbacks = callbacks;
    }

}
