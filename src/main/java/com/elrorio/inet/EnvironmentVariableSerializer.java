/*
 * Packet codec for EnvironmentVariable requests under type id 1: write emits the code as a 32-bit
 * unsigned value followed by length-prefixed key and value bytes, and read consumes them in the
 * same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EnvironmentVariableSerializer implements PacketCodec {
    public EnvironmentVariableSerializer() {}

    public int getTypeId() {
        return 1;
    }

    public Class[] getTypes() {
        return new Class[] { EnvironmentVariable.class };
    }

    public void write(LimitedRequest rq, OutputStream os) throws IOException {
        EnvironmentVariable request = (EnvironmentVariable)rq;

        UInt32.writeUInt32(request.getCode(), os);
        LengthPrefixedIO.writeBytes(request.getKey(), os);
        LengthPrefixedIO.writeBytes(request.getValue(), os);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream is) throws IOException {
        // The cast keeps only the low 32 bits, so a code above 2147483647 becomes negative.
        int   pos = (int) UInt32.readUInt32(is);
        byte[] key = LengthPrefixedIO.readBytes(is);
        byte[] val = LengthPrefixedIO.readBytes(is);

        return new EnvironmentVariable(context, pos, key, val);
    }
}
