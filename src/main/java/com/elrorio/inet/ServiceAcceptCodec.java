package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the service accept message (type 6): the service name.
 */
public final class ServiceAcceptCodec implements PacketCodec {

    public int getTypeId() {
        return 6;
    }

    public Class[] getTypes() {
        return new Class[]{DataEvent5.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        LengthPrefixedIO.writeBytes(((DataEvent5) packet).getData(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        return new DataEvent5(session, LengthPrefixedIO.readBytes(in));
    }
}
