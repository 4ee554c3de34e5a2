/*
 * Encodes and decodes KeyDataEvent messages under type code 18. On the wire, the timestamp comes
 * first as a 32-bit unsigned value, then the key bytes, then the IV bytes, each length-prefixed.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesBytesCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 18;
    }

    public Class[] getMessageClasses() {
        return new Class[] { KeyDataEvent.class };
    }

    public void write(ChannelEvent message, OutputStream stream)
        throws IOException {
        KeyDataEvent data = (KeyDataEvent) message;
        UInt32.writeUInt32(data.getTimestamp(), stream);
        LengthPrefixedIO.writeBytes(data.getKeyData(), stream);
        LengthPrefixedIO.writeBytes(data.getIvData(), stream);
    }

    public ChannelEvent read(ClientSessionContext context,
        InputStream stream) throws IOException {
        // Fields are read in exactly the order write emits them; reordering either side breaks the
        // format.
        long id = UInt32.readUInt32(stream);
        byte[] keyData = LengthPrefixedIO.readBytes(stream);
        byte[] ivData = LengthPrefixedIO.readBytes(stream);
        KeyDataEvent message = new KeyDataEvent(context, id, keyData, ivData);
        return message;
    }


}
