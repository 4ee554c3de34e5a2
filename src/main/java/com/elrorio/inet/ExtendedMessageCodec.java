package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the status reply with message and language tag (type 101).
 */
public class ExtendedMessageCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 101;
    }

    public Class[] getMessageClasses() {
        return new Class[] { SendTask.class };
    }

    public void write(ChannelEvent event, OutputStream out) throws IOException {
        SendTask status = (SendTask) event;
        UInt32.writeUInt32(status.getTimestamp(), out);
        UInt32.writeUInt32(status.getType(), out);
        LengthPrefixedIO.writeBytes(status.getData(), out);
        LengthPrefixedIO.writeBytes(status.getSecondaryData(), out);
    }

    public ChannelEvent read(ClientSessionContext session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        int type = (int) UInt32.readUInt32(in);
        byte[] message = LengthPrefixedIO.readBytes(in);
        return new SendTask(session, id, type, message, LengthPrefixedIO.readBytes(in));
    }
}
