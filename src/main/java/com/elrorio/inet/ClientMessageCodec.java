/*
 * Codec for packet type 53 that writes an EncodedPairEvent as two length-prefixed byte arrays, key
 * then value, and reads them back in that order into a new event bound to the given session
 * context.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClientMessageCodec implements PacketCodec {

    public int getTypeId() {
        return 53;
    }

    public Class[] getTypes() {
        return new Class[] { EncodedPairEvent.class };
    }

    public void write(LimitedRequest request, OutputStream stream) throws IOException {
        // Any request of another type fails here with ClassCastException; getTypes lists only
        // EncodedPairEvent.
        EncodedPairEvent event = (EncodedPairEvent)request;
        LengthPrefixedIO.writeBytes(event.getKeyBytes(), stream);
        LengthPrefixedIO.writeBytes(event.getValueBytes(), stream);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream stream) throws IOException {
        // Order must match write: key first, then value.
        byte[] keyBytes = LengthPrefixedIO.readBytes(stream);
        byte[] valueBytes = LengthPrefixedIO.readBytes(stream);

        return new EncodedPairEvent(context, keyBytes, valueBytes);
    }
}
