/*
 * Encodes and decodes TextChannelData under type code 15 as an unsigned 32-bit number followed by
 * a length-prefixed byte array.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdDataCodec implements MessageCodec5 {
	
    public int getTypeCode() {
        return 15;
    }

    public Class[] getMessageClasses() {
        return new Class[]{TextChannelData.class};
    }

    public void write(ChannelEvent message, OutputStream out) throws IOException {
        TextChannelData msg = (TextChannelData) message;
        UInt32.writeUInt32(msg.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(msg.getData(), out);
    }

    /**
     * Reads in the same order as write: first the 32-bit value, which becomes the constructor's
     * second argument, then the bytes.
     */
    public ChannelEvent read(final ClientSessionContext session, InputStream in) throws IOException {
        long channelId = UInt32.readUInt32(in);
        byte[] data = LengthPrefixedIO.readBytes(in);
        return new TextChannelData(session, channelId, data);
    }
}
