package com.brilaria.core.api;

import com.app.core.protocol.framed.fields.FieldList;
import com.brilaria.core.protocol.common.Message;
import com.a.b.c.e.config.RecordBase;
import com.app.protocol.message.MessageBase;

/**
 * Sink for decoded messages from the bridges; overloads are chosen by the message's static type,
 * and the named methods take specific Message kinds.
 */
public interface ClientCallbacks {
    void handle(MessageBase message);
    void handle(RecordBase message);
    void handle(Message message);
    void handle(FieldList fields);
    void handleTime(Message message);
    void handleDevice(Message message);
    void handleStatus(Message message);
    void handleSession(Message message);
}
