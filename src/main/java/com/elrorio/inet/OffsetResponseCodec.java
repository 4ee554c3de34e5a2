package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the channel end of file message (type 96): the recipient channel.
 */
public final class OffsetResponseCodec implements PacketCodec {

    public int getTypeId() {
        return 96;
    }

    public Class[] getTypes() {
        return new Class[]{PositionEvent.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        UInt32.writeUInt32(((PositionEvent) packet).getPosition2(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        return new PositionEvent(session, UInt32.readUInt32(in));
    }
}
