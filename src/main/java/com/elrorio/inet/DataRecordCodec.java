package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the request to create a symbolic link (type 20): request id, link path and target path.
 */
public class DataRecordCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 20;
    }

    public Class[] getMessageClasses() {
        return new Class[] { KeyValueEvent.class };
    }

    public void write(ChannelEvent event, OutputStream out) throws IOException {
        KeyValueEvent request = (KeyValueEvent) event;
        UInt32.writeUInt32(request.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(request.getKey(), out);
        LengthPrefixedIO.writeBytes(request.getValue(), out);
    }

    public ChannelEvent read(ClientSessionContext session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] link = LengthPrefixedIO.readBytes(in);
        return new KeyValueEvent(session, id, link, LengthPrefixedIO.readBytes(in));
    }
}
