/*
 * Codec for ServerEvent under type code 12: write emits a 32-bit unsigned value taken from
 * getTimestamp and then length-prefixed data, and read takes them back in the same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ServerEventSerializer implements MessageCodec5 {
    public ServerEventSerializer() {}

    public int getTypeCode() {
        return 12;
    }

    public Class[] getMessageClasses() {
        return new Class[] { ServerEvent.class };
    }

    public void write(ChannelEvent message, OutputStream os)
               throws IOException {
        ServerEvent request = (ServerEvent) message;

        UInt32.writeUInt32(request.getTimestamp(), os);
        LengthPrefixedIO.writeBytes(request.getData(), os);
    }

    public ChannelEvent read(ClientSessionContext context, InputStream is)
                      throws IOException {
        // The first field read here is the one write fills from getTimestamp, and it goes to the
        // ServerEvent constructor's second argument.
        long   remoteChannel         = UInt32.readUInt32(is);
        byte[] remoteChannelRequests = LengthPrefixedIO.readBytes(is);

        return new ServerEvent(context, remoteChannel, remoteChannelRequests);
    }
}
