/*
 * Wire codec with type code 4 for BinaryDataEvent2. write() emits an unsigned 32-bit timestamp
 * followed by a length-prefixed byte block. read() parses the same two fields in the same order
 * and rebuilds the event bound to the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileChunkCodec implements MessageCodec5 {
    public int getTypeCode() {
        return 4;
    }

    public Class[] getMessageClasses() {
        return new Class[] {
            BinaryDataEvent2.class,
        };
    }

    public void write(ChannelEvent channelEvent, OutputStream outputStream) throws IOException {
        BinaryDataEvent2 binaryDataEvent = (BinaryDataEvent2) channelEvent;
        UInt32.writeUInt32(binaryDataEvent.getTimestamp(), outputStream);
        LengthPrefixedIO.writeBytes(binaryDataEvent.getData(), outputStream);
    }

    public ChannelEvent read(ClientSessionContext sessionContext, InputStream inputStream) throws IOException {
        long code = UInt32.readUInt32(inputStream);
        byte[] data = LengthPrefixedIO.readBytes(inputStream);
        return new BinaryDataEvent2(sessionContext, code, data);
    }
}
