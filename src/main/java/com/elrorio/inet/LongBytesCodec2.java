/*
 * Encodes and decodes ConnectEvent messages under type code 16. On the wire, the timestamp is a
 * 32-bit unsigned value, followed by the length-prefixed payload.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec2 implements MessageCodec5 {

    public int getTypeCode() {
        return 16;
    }

    public Class[] getMessageClasses() {
        return new Class[] { ConnectEvent.class };
    }

    public void write(ChannelEvent message, OutputStream stream)
        throws IOException {
        ConnectEvent data = (ConnectEvent) message;
        UInt32.writeUInt32(data.getTimestamp(), stream);
        LengthPrefixedIO.writeBytes(data.getPayload(), stream);
    }

    public ChannelEvent read(ClientSessionContext context,
        InputStream stream) throws IOException {
        // Mirrors write: id first, then the payload bytes.
        long id = UInt32.readUInt32(stream);
        byte[] data = LengthPrefixedIO.readBytes(stream);
        ConnectEvent message = new ConnectEvent(context, id, data);
        return message;
    }


}
