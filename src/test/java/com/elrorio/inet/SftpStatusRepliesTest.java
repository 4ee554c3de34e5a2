package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.util.connection.SocketConnection;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The version 1 SFTP handlers of HandlerRegistry send their own status: a write or read on an unknown handle
 * is answered FAILURE (4) with the request's id, not OP_UNSUPPORTED (8), which AckHandler keeps for status
 * packets a client sends.
 */
public class SftpStatusRepliesTest {

    @Test
    public void failedWriteAndReadKeepTheirStatus() throws Exception {
        ConnectionContext session = new ConnectionContext(null, new SocketConnection(new Socket()), false);
        final List sent = new ArrayList();
        new PayloadEvent2(HandlerRegistry.createRegistry(), session).fire();
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                sent.add(event.getTarget());
                event.setHandled();
            }
        });
        new BinaryDataEvent(session, 11, new byte[]{1}, 0, new byte[]{2}).dispatch();
        new DataBlockMessage(session, 12, new byte[]{1}, 0, 100).dispatch();
        assertEquals(2, sent.size());
        for (int i = 0; i < 2; i++) {
            ProtocolEvent status = (ProtocolEvent) sent.get(i);
            assertEquals(11 + i, status.getTimestamp());
            assertEquals(4, status.getIndex());
        }
        new ProtocolEvent(session, 13, 0).dispatch();
        assertEquals(8, ((ProtocolEvent) sent.get(2)).getIndex());
    }
}
