package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the status request of a path (type 17): request id and path.
 */
public class BlobMessageCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 17;
    }

    public Class[] getMessageClasses() {
        return new Class[] { TextMessage.class };
    }

    public void write(ChannelEvent event, OutputStream out) throws IOException {
        TextMessage request = (TextMessage) event;
        UInt32.writeUInt32(request.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(request.getData(), out);
    }

    public ChannelEvent read(ClientSessionContext session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        return new TextMessage(session, id, LengthPrefixedIO.readBytes(in));
    }
}
