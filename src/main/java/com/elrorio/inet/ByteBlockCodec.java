/*
 * Serializes a BigIntegerEvent as one length-prefixed byte block under type id 30. write and read
 * both use LengthPrefixedIO, so the bytes write emits are the bytes read passes to the new event.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteBlockCodec implements PacketCodec {

    public int getTypeId() {
        return 30;
    }

    public Class[] getTypes() {
        return new Class[] {
            BigIntegerEvent.class};
    }

    public void write(LimitedRequest request, OutputStream out) throws IOException {
        // Any request that is not a BigIntegerEvent fails here with ClassCastException.
        BigIntegerEvent message = (BigIntegerEvent)request;
        byte[] bytes = message.getBytes();
        LengthPrefixedIO.writeBytes(bytes, out);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream in) throws IOException {
        byte[] bytes = LengthPrefixedIO.readBytes(in);
        return new BigIntegerEvent(context, bytes);
    }
}
