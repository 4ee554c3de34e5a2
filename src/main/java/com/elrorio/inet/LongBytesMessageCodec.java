/*
 * Encodes and decodes BinaryDataEvent as message type 6. Each message holds a 32-bit timestamp, a
 * length-prefixed prefix, a 64-bit data length and a length-prefixed payload, in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 6;
    }

    public Class[] getMessageClasses() {
        return new Class[] {BinaryDataEvent.class};
    }

    public void write(final ChannelEvent r, final OutputStream out) throws IOException {
        // The cast throws ClassCastException for any other event type.
        final BinaryDataEvent bir = (BinaryDataEvent)r;
        
        UInt32.writeUInt32(bir.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(bir.getPrefix(), out);
        Uint64.writeUint64(bir.getDataLength(), out);
        LengthPrefixedIO.writeBytes(bir.getPayload(), out);
    }

    public ChannelEvent read(final ClientSessionContext source, final InputStream in)
            throws IOException {

        // Fields are read in exactly the order write emits them, so changing either side alone
        // breaks the wire format.
        final long seq = UInt32.readUInt32(in);
        final byte[] prefix = LengthPrefixedIO.readBytes(in);
        final long length = Uint64.readUint64(in);
        final byte[] payload = LengthPrefixedIO.readBytes(in);
        
        return new BinaryDataEvent(source, seq, prefix, length, payload);
    }
}
