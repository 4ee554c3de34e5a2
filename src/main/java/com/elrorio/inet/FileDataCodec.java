/*
 * Codec for DataEvent3 under type code 9. write emits the timestamp through UInt32, the payload as
 * length-prefixed bytes and the destination through TokenIo2. read takes the same three fields
 * back in that order, so changing the order on one side breaks the other.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 9;
    }

    public Class[] getMessageClasses() {
        return new Class[] {DataEvent3.class};
    }

    public void write(ChannelEvent message, OutputStream out) throws IOException {
        DataEvent3 event = (DataEvent3)message;
        UInt32.writeUInt32(event.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(event.getPayload(), out);
        TokenIo2.write(event.getDestination(), out);
    }

    public ChannelEvent read(ClientSessionContext context, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] payload = LengthPrefixedIO.readBytes(in);
        FileAttributes destination = TokenIo2.read(in);
        return new DataEvent3(context, id, payload, destination);
    }
}
