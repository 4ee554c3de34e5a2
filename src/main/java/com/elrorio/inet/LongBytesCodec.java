/*
 * Codec for type code 102 that serialises BinaryCommand. The body is the timestamp as an unsigned
 * 32-bit value followed by the length-prefixed data.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 102;
    }

    public Class[] getMessageClasses() {
        return new Class[] { BinaryCommand.class };
    }

    public void write(ChannelEvent event, OutputStream outputStream) throws IOException {
        BinaryCommand response = (BinaryCommand) event;
        UInt32.writeUInt32(response.getTimestamp(), outputStream);
        LengthPrefixedIO.writeBytes(response.getData(), outputStream);
    }

    public ChannelEvent read(ClientSessionContext clientSessionContext, InputStream inputStream) throws IOException {
        // The first field read is the one write fills from getTimestamp, and it is passed as the
        // constructor's second argument.
        long channelId = UInt32.readUInt32(inputStream);
        byte[] data = LengthPrefixedIO.readBytes(inputStream);
        return new BinaryCommand(clientSessionContext, channelId, data);
    }
}
