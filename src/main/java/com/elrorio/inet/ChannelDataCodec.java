package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the request to open a directory (type 11): request id and path.
 */
public class ChannelDataCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 11;
    }

    public Class[] getMessageClasses() {
        return new Class[] { DirectoryRequest.class };
    }

    public void write(ChannelEvent event, OutputStream out) throws IOException {
        DirectoryRequest request = (DirectoryRequest) event;
        UInt32.writeUInt32(request.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(request.getData(), out);
    }

    public ChannelEvent read(ClientSessionContext session, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        return new DirectoryRequest(session, id, LengthPrefixedIO.readBytes(in));
    }
}
