/*
 * Codec for type id 100 that maps LongValueEvent2 to a 4-byte unsigned value. write casts the
 * packet, so any other packet type throws ClassCastException. read builds a new event bound to the
 * given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongMessageCodec2 implements PacketCodec {

    public int getTypeId() {
        return 100;
    }

    public Class[] getTypes() {
        return new Class[]{LongValueEvent2.class};
    }

    public void write(LimitedRequest packet, OutputStream out)
            throws IOException {
        // Only the low 32 bits reach the stream, so 4294967297 comes back as 1.
        UInt32.writeUInt32(((LongValueEvent2)packet).getValue(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in)
            throws IOException {
        long value = UInt32.readUInt32(in);
        return new LongValueEvent2(session, value);
    }
}
