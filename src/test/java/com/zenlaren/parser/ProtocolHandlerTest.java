package com.zenlaren.parser;

import static org.junit.Assert.assertEquals;

import com.app.core.protocol.event.MessageEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class ProtocolHandlerTest {

    @Test
    public void deliversEachLineKind() {
        final List<String> seen = new ArrayList<String>();
        ProtocolHandler handler = new ProtocolHandler() {
            @Override
            public void fireAll(Object source, MessageEvent event) {
                seen.add(event.getClass().getSimpleName());
            }
        };
        handler.setup();
        handler.reset();
        String lines = "IQP|0|tok\r" + "IQP|1|0|k;v\r" + "IQP|1|1|n1|1|3\r" + "IQP|2|t|a|;;;;;;;;;;;\r"
                + "IQP|3|a|t|;;;;;;;\r" + "IQP|4|a|b||||||||||||||||||||\r" + "IQP|4|Y\r"
                + "IQP|5|t|a|n|x;y;z\r" + "IQP|5|title\r";
        for (char c : lines.toCharArray()) {
            handler.feed(c);
        }
        assertEquals("[TypedRefB, TypedRefD, TypedRefK, TypedRefM, TypedRefC, TypedRefL, TypedRefF,"
                + " TypedRefA2, TypedRefE]", seen.toString());
    }
}
