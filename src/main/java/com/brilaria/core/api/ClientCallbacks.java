package com.brilaria.core.api;

import com.app.core.protocol.framed.fields.FieldList;
import com.app.core.protocol.api.Message2;
import com.a.b.c.e.config.RecordBase;
import com.app.protocol.message.MessageBase;

/**
 * Sink for decoded messages from the bridges; overloads are chosen by the message's static type,
 * and the named methods take specific Message kinds.
 */
public interface ClientCallbacks {
    void handle(MessageBase message);
    void handle(RecordBase message);
    void handle(Message2 message);
    void handle(FieldList fields);
    void handleTime(Message2 message);
    void handleDevice(Message2 message);
    void handleStatus(Message2 message);
    void handleSession(Message2 message);
}
