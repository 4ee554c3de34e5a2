package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the status reply that carries only the status code (type 101).
 */
public class SessionRecordCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 101;
    }

    public Class[] getMessageClasses() {
        return new Class[] { ProtocolEvent.class };
    }

    public void write(ChannelEvent event, OutputStream out) throws IOException {
        ProtocolEvent status = (ProtocolEvent) event;
        UInt32.writeUInt32(status.getTimestamp(), out);
        UInt32.writeUInt32(status.getIndex(), out);
    }

    public ChannelEvent read(ClientSessionContext session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        return new ProtocolEvent(session, id, (int) UInt32.readUInt32(in));
    }
}
