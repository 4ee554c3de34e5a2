package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the unimplemented: the sequence number of the packet not understood message (type 3).
 */
public final class LengthResponseCodec implements PacketCodec {

    public int getTypeId() {
        return 3;
    }

    public Class[] getTypes() {
        return new Class[]{SizeEvent.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        UInt32.writeUInt32(((SizeEvent) packet).getSize(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        return new SizeEvent(session, UInt32.readUInt32(in));
    }
}
