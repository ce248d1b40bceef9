package com.app.core.protocol;

import static org.junit.Assert.assertEquals;

import com.a.b.c.e.config.Record13;
import com.a.b.c.e.config.RecordBase;
import com.app.core.protocol.api.Listener;
import com.app.core.protocol.event.MessageEvent;
import com.app.core.protocol.framed.ProtocolParser;
import com.app.core.protocol.framed.fields.FieldList;
import com.app.protocol.message.MessageBase;
import com.app.protocol.message.Record21;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FrameCodecsTest {

    private final List<MessageEvent> events = new ArrayList<MessageEvent>();
    private final Listener collect = new Listener() {
        @Override
        public void onEvent(Object source, MessageEvent event) {
            events.add(event);
        }
    };

    @Test
    public void orderCodecRoundTrip() {
        com.app.protocol.frame.FrameCodec codec = new com.app.protocol.frame.FrameCodec();
        codec.initialize();
        codec.reset();
        codec.addListener(collect);
        Record13 sent = new Record13();
        sent.setCell0("A1");
        sent.setCell3("x y");
        for (byte b : codec.encode(sent, 0)) {
            codec.feed((char) b);
        }
        RecordBase got = (RecordBase) events.get(0).getMessage();
        assertEquals("0|13|[A1, , , x y]",
                got.getCode() + "|" + got.getLabel() + "|" + java.util.Arrays.toString(got.getCells().toArray()));
    }

    @Test
    public void commandCodecRoundTrip() {
        com.zenlaren.parser.FrameCodec codec = new com.zenlaren.parser.FrameCodec();
        codec.setup();
        codec.reset();
        codec.addListener(collect);
        Record21 sent = new Record21();
        sent.setItem0("ACC");
        sent.setItem1("7");
        for (byte b : codec.encode(sent, 0)) {
            codec.feed((char) b);
        }
        MessageBase got = (MessageBase) events.get(0).getMessage();
        assertEquals("0|21|[ACC, 7]",
                got.getType() + "|" + got.getCode() + "|" + java.util.Arrays.toString(got.getItems().toArray()));
    }

    @Test
    public void fieldParserReadsFrame() {
        final List<String> items = new ArrayList<String>();
        ProtocolParser parser = new ProtocolParser();
        parser.init();
        parser.addListener(new Listener() {
            @Override
            public void onEvent(Object source, MessageEvent event) {
                FieldList fields = (FieldList) event.getMessage();
                items.add(fields.getCount() + java.util.Arrays.toString(fields.getItems().toArray()));
            }
        });
        for (char c : "\u0001T\u00022\u0002a\u0002b\u0003".toCharArray()) {
            parser.onChar(c);
        }
        assertEquals("[2[a, b]]", items.toString());
    }

    @Test
    public void packetTableRemovesByIndex() {
        PacketTable table = new PacketTable();
        table.add(new byte[0], (short) 1);
        table.add(new byte[] {5}, (short) 2);
        table.remove(0);
        assertEquals(1, table.size());
        assertEquals(2, table.get(0).getCode());
        assertEquals(0, new Packet(new byte[0], (short) 3).getBytes().length);
    }
}
