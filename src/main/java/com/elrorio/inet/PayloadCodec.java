/*
 * Serialises FileRequest messages under type code 3. write emits timestamp, length-prefixed data,
 * flags and owner in that order. read consumes the same four fields in the same order and builds a
 * new FileRequest from them. Both methods must keep this field order in step, or reads will
 * misalign.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadCodec implements MessageCodec5 {

    // Implements MessageCodec5
    public int getTypeCode() {
        return 3;
    }

    // Implements MessageCodec5
    public Class[] getMessageClasses() {
        // There is only one class here, so this codec handles FileRequest alone.
        return new Class[] {
            FileRequest.class,
        };
    }

    // Implements MessageCodec5
    public void write(ChannelEvent event, OutputStream os) throws IOException {
        // The event is cast without a check, so any other ChannelEvent raises ClassCastException.
        FileRequest dataRequest = (FileRequest) event;
        UInt32.writeUInt32(dataRequest.getTimestamp(), os);
        LengthPrefixedIO.writeBytes(dataRequest.getData(), os);
        UInt32.writeUInt32(dataRequest.getFlags(), os);
        TokenIo2.write(dataRequest.getOwner(), os);
    }

    // Implements MessageCodec5
    public ChannelEvent read(ClientSessionContext context, InputStream is) throws IOException {
        long channelId = UInt32.readUInt32(is);
        byte[] data = LengthPrefixedIO.readBytes(is);
        int count = (int) UInt32.readUInt32(is);
        FileAttributes attributes = TokenIo2.read(is);
        // The first field read becomes the FileRequest's channel argument, in the position that
        // write filled from getTimestamp.
        return new FileRequest(context, channelId, data, count, attributes);
    }
}
