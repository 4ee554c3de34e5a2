package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the window adjust message (type 93): the recipient channel and the bytes to add.
 */
public final class RangeRequestCodec implements PacketCodec {

    public int getTypeId() {
        return 93;
    }

    public Class[] getTypes() {
        return new Class[]{ByteRangeEvent.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        ByteRangeEvent adjust = (ByteRangeEvent) packet;
        UInt32.writeUInt32(adjust.getOffset(), out);
        UInt32.writeUInt32(adjust.getLength(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        long channel = UInt32.readUInt32(in);
        return new ByteRangeEvent(session, channel, UInt32.readUInt32(in));
    }
}
