package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the channel close message (type 97): the recipient channel.
 */
public final class LongMessageCodec implements PacketCodec {

    public int getTypeId() {
        return 97;
    }

    public Class[] getTypes() {
        return new Class[]{LengthEvent.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        UInt32.writeUInt32(((LengthEvent) packet).getSize(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        return new LengthEvent(session, UInt32.readUInt32(in));
    }
}
