package com.brilaria.gateway;

import com.brilaria.core.api.ClientCallbacks;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.event.MessageEvent;
import com.app.core.protocol.MessageChannel;
import com.app.core.protocol.Transmittable;
import com.app.core.protocol.handler.HeaderHandler;
import com.app.core.protocol.event.DataEvent;
import com.app.core.log.Logger;
import com.app.protocol.message.MessageBase;
import com.app.protocol.message.Record22;
import com.app.protocol.message.Record21;
import com.app.protocol.message.SetterRecord;
import com.zenlaren.parser.FrameCodec;

public class CommandBridge {
    private MessageChannel channel;
    private FrameCodec codec;
    private ClientCallbacks callbacks;

    public void sendBind(String id, String pw) {
        Record21 s = new Record21();
        s.setItem0(id);
        s.setItem1(pw);
        // Sent through read, which uses packet kind 4 and goes out on the same sequence counter as
        // push and write.
        channel.read(codec.encode(s, 0));
    }

    public void sendUnbind(String id, String pw) {
        Record22 h = new Record22();
        h.setItem0(id);
        h.setItem1(pw);
        FrameCodec frameHandler = new FrameCodec();
        channel.read(frameHandler.encode(h, 0));
    }

    public void sendLogin(String pw) {
        SetterRecord s = new SetterRecord();
        s.setItem0("BEJ");
        s.setItem1("");
        s.setItem2("");
        s.setItem3("");
        s.setItem4("0");
        s.setItem5("0");
        s.setItem6("4");
        s.setItem7(pw);
        s.setItem8("");
        s.setItem9("");
        s.setItem10("0");
        s.setItem11("0");
        FrameCodec frameHandler = new FrameCodec();
        channel.read(frameHandler.encode(s, 0));
    }

    public void attach(Transmittable client) {
        channel = (MessageChannel) client;
        // Registers on the error-listener list; feed errors are logged per byte and the rest of
        // the payload is still processed.
        channel.read(new HeaderHandler() {
            public void handle(Object sender, DataEvent e) {
                byte[] data = e.getPayload().getBytes();
                int length = data.length;
                for (int i = 0; i < length; i++) {
                    try {
                        codec.feed((char)data[i]);
                    } catch (Exception exception) {
                        Logger.log(exception);
                    }
                }
            }
        });
        codec = new FrameCodec();
        codec.setup();
        codec.reset();
        codec.addListener(new Listener() {
            public void onEvent(Object source, MessageEvent event) {
                // The message is copied before it is passed on, so a callback can keep it after
                // the codec reuses its own instance.
                MessageBase message = new MessageBase((MessageBase) event.getMessage());
                callbacks.handle(message);
            }
        });
    }

    public void setCallbacks(ClientCallbacks callbacks) {
        this.callbacks = callbacks;
    }

}
