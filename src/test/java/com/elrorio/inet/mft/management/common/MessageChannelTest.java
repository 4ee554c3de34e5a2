package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg$Assembler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;

/**
 * The management protocol frames a message as its length, type, id and the assembler's data; the
 * reader restores it with the assembler registered for the type, and keeps one of an unknown type as
 * ManagerMsgUnknown.
 */
public class MessageChannelTest {

    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();

    private ClientSessionContext session(final InputStream in, boolean withAssembler) {
        ClientSessionContext session = new ConnectionContext(new CommonEventContext(), new Connection() {
            public String getRemoteAddress() { return "peer"; }
            public int getRemotePort() { return 1; }
            public String getLocalAddress() { return "here"; }
            public int getLocalPort() { return 2; }
            public long getTimeout() { return 0; }
            public void setTimeout(long timeout) { }
            public InputStream getInputStream() { return in; }
            public OutputStream getOutputStream() { return wire; }
            public boolean isClosed() { return false; }
            public void close() { }
        }, false);
        if (withAssembler) {
            ManagerMsgAssembler assembler = new QuitMsg$Assembler();
            session.setAttribute(Integer.valueOf(assembler.getMessageType()), assembler);
            session.setAttribute(assembler.getMessageClass(), assembler);
        }
        return session;
    }

    private ManagerMsg sendAndReceive(boolean receiverKnowsTheType) throws IOException {
        ClientSessionContext sender = session(null, true);
        new MessageChannel().writeMessage(new QuitMsg(sender, 7));
        ClientSessionContext receiver = session(new ByteArrayInputStream(wire.toByteArray()), receiverKnowsTheType);
        return new MessageChannel().readMessage(receiver);
    }

    @Test
    public void aMessageIsReadBackAsItWasSent() throws IOException {
        ManagerMsg read = sendAndReceive(true);
        assertEquals(QuitMsg.class, read.getClass());
        assertEquals(7, read.getId());
    }

    @Test
    public void aMessageOfAnUnknownTypeIsKeptWithItsIdAndType() throws IOException {
        ManagerMsgUnknown read = (ManagerMsgUnknown) sendAndReceive(false);
        assertEquals(7, read.getId());
        assertEquals(new QuitMsg$Assembler().getMessageType(), read.getType());
    }

    @Test(expected = IOException.class)
    public void aMessageNoAssemblerCanWriteIsRefused() throws IOException {
        ClientSessionContext sender = session(null, false);
        new MessageChannel().writeMessage(new QuitMsg(sender, 7));
    }
}
