package com.brilaria.gateway;

import com.brilaria.core.api.ClientCallbacks;
import com.a.b.c.d.models.Index;
import com.a.b.c.d.models.Label;
import com.a.b.c.d.models.Pair;
import com.a.b.c.d.models.Range;
import com.a.b.c.d.models.Setting;
import com.a.b.c.d.models.Span;
import com.a.b.c.d.models.Title;
import com.a.b.c.d.values.IntSlotC;
import com.a.b.c.d.visitors.Visitor2;
import com.a.b.c.d.visitors.VisitorB;
import com.a.b.c.d.visitors.VisitorC;
import com.a.b.c.d.visitors.VisitorD;
import com.a.b.c.d.visitors.VisitorL;
import com.a.b.c.d.visitors.VisitorM;
import com.a.b.c.d.wrappers.TypedRefA2;
import com.a.b.c.d.wrappers.TypedRefB;
import com.a.b.c.d.wrappers.TypedRefC;
import com.a.b.c.d.wrappers.TypedRefD;
import com.a.b.c.d.wrappers.TypedRefL;
import com.a.b.c.d.wrappers.TypedRefM;
import com.app.core.protocol.MessageChannel;
import com.app.core.protocol.Transmittable;
import com.app.core.protocol.handler.HeaderHandler;
import com.app.core.protocol.event.DataEvent;
import com.app.core.log.Logger;
import com.zenlaren.parser.ProtocolHandler;

public class LiveTradeBridge {
    private MessageChannel bridgeLink;
    private ProtocolHandler codec;
    private Index requestBuilder;
    private ClientCallbacks callbacks;
    private Label echoRequest;

    public void attach(Transmittable client) {
        bridgeLink = (MessageChannel) client;
        // Listens on the ack list of a SessionClient; bytes before the codec is built are dropped.
        bridgeLink.push(new HeaderHandler() {
            public void handle(Object sender, DataEvent e) {
                if (codec == null) {
                    return;
                }
                synchronized (codec.getLock()) {
                    byte[] data = e.getPayload().getBytes();
                    int length = data.length;
                    for (int i = 0; i < length; i++) {
                        // Bytes are fed one at a time as sign-extended chars, so multi-byte UTF-8
                        // text is not decoded here.
                        codec.feed((char) data[i]);
                    }
                }
            }
        });
        codec = new ProtocolHandler();
        codec.setup();
        codec.reset();
        codec.addConfigListener(new VisitorB() {
            public void visit(Object sender, TypedRefB msg) {
            }
        });
        codec.addTagListener(new VisitorD() {
            public void visit(Object sender, TypedRefD msg) {
                // setCallbacks must run before traffic arrives, otherwise each of these listeners
                // throws NullPointerException.
                callbacks.handle(msg.getMessage());
            }
        });
        codec.addDeviceListener(new VisitorC() {
            public void visit(Object sender, TypedRefC msg) {
                callbacks.handleDevice(msg.getMessage());
            }
        });
        codec.addTimeListener(new VisitorM() {
            public void visit(Object sender, TypedRefM msg) {
                callbacks.handleTime(msg.getMessage());
            }
        });
        codec.addStatusListener(new VisitorL() {
            public void visit(Object sender, TypedRefL msg) {
                callbacks.handleStatus(msg.getMessage());
            }
        });
        codec.addSessionListener(new Visitor2() {
            public void visit(Object sender, TypedRefA2 msg) {
                callbacks.handleSession(msg.getMessage());
            }
        });
    }

    public void setCallbacks(ClientCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void sendWithEcho(String name, boolean shareRequest) {
        // The field list is built once and reused; only the name list is cleared and refilled on
        // each call, so concurrent calls share one builder.
        if (requestBuilder == null) {
            requestBuilder = new Index();
            requestBuilder.clearIndex();
            requestBuilder.addEntry(new IntSlotC(0));
            requestBuilder.addEntry(new IntSlotC(0x36));
            requestBuilder.addEntry(new IntSlotC(0x39));
            requestBuilder.addEntry(new IntSlotC(0x3b));
            requestBuilder.addEntry(new IntSlotC(0x3d));
            requestBuilder.addEntry(new IntSlotC(0x52));
            requestBuilder.addEntry(new IntSlotC(0x75));
            requestBuilder.addEntry(new IntSlotC(0x18));
            requestBuilder.addEntry(new IntSlotC(0x27));
            requestBuilder.addEntry(new IntSlotC(0x6a));
            requestBuilder.addEntry(new IntSlotC(0x6e));
            requestBuilder.addEntry(new IntSlotC(0x72));
            requestBuilder.addEntry(new IntSlotC(0x79));
            requestBuilder.addEntry(new IntSlotC(0x38));
            requestBuilder.addEntry(new IntSlotC(0x26));
            requestBuilder.addEntry(new IntSlotC(0x35));
            requestBuilder.addEntry(new IntSlotC(0x49));
            requestBuilder.addEntry(new IntSlotC(0x4a));
            requestBuilder.addEntry(new IntSlotC(0x4c));
            requestBuilder.addEntry(new IntSlotC(0x4e));
            requestBuilder.addEntry(new IntSlotC(0x50));
            requestBuilder.addEntry(new IntSlotC(0x53));
            requestBuilder.addEntry(new IntSlotC(0x40));
            requestBuilder.addEntry(new IntSlotC(0x46));
            requestBuilder.addEntry(new IntSlotC(0x41));
            requestBuilder.addEntry(new IntSlotC(13));
            requestBuilder.addEntry(new IntSlotC(13));
        }
        requestBuilder.clearNames();
        requestBuilder.addName(name);
        try {
            // Encoding or send failures are logged and not rethrown, so callers get no signal that
            // the request was not sent.
            bridgeLink.push(codec.encode(requestBuilder).getBytes("UTF-8"));
        } catch (Exception exception) {
            Logger.log(exception);
        }
        if (shareRequest) {
            if (echoRequest == null) {
                echoRequest = new Label();
            }
            echoRequest.setValue(name);
            try {
                bridgeLink.push(codec.encode(echoRequest).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendPositive(String name) {
        // A request is sent only when Subscription reports a change, so repeated acquire calls for
        // one name send once.
        if (Subscription.acquireQuote(name)) {
            Range p = new Range();
            p.setKey(name);
            p.setStatus("1");
            try {
                bridgeLink.push(codec.encode(p).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendNegative(String name) {
        if (Subscription.releaseQuote(name)) {
            Range p = new Range();
            p.setKey(name);
            p.setStatus("0");
            try {
                bridgeLink.push(codec.encode(p).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendCharFiltered(char c) {
        // The char is cut to one byte before decoding, so a char above 0x7F yields a replacement
        // character instead of itself.
        if (Subscription.releaseQuote(c + "")) {
            byte[] data = new byte[1];
            data[0] = (byte) c;
            try {
                String text = new String(data, "UTF-8");
                Span p = new Span();
                p.setKey(text);
                p.setStatus("0");
                bridgeLink.push(codec.encode(p).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendLiveStop() {
        // The literal "LiveTrade" keys this stream's subscription and must match sendLiveStart.
        if (Subscription.releaseQuote("LiveTrade")) {
            Title p = new Title();
            p.setText("0");
            try {
                bridgeLink.push(codec.encode(p).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendChar(char flag) {
        // Sent without any subscription check, unlike the acquire and release methods.
        Setting s = new Setting();
        s.setFlag(flag);
        try {
            bridgeLink.push(codec.encode(s).getBytes("UTF-8"));
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    public void sendText(String text) {
        Label c = new Label();
        c.setValue(text);
        try {
            bridgeLink.push(codec.encode(c).getBytes("UTF-8"));
        } catch (Exception exception) {
            Logger.log(exception);
        }
    }

    public void sendOnline(String key) {
        if (Subscription.acquireOrderBook(key)) {
            Pair c = new Pair();
            c.setKey(key);
            c.setStatus("1");
            try {
                bridgeLink.push(codec.encode(c).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendOffline(String key) {
        if (Subscription.releaseOrderBook(key)) {
            Pair c = new Pair();
            c.setKey(key);
            c.setStatus("0");
            try {
                bridgeLink.push(codec.encode(c).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }

    public void sendLiveStart() {
        if (Subscription.acquireQuote("LiveTrade")) {
            Title p = new Title();
            p.setText("1");
            try {
                bridgeLink.push(codec.encode(p).getBytes("UTF-8"));
            } catch (Exception exception) {
                Logger.log(exception);
            }
        }
    }
}
