package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the service request message (type 5): the service name.
 */
public final class ServiceRequestCodec implements PacketCodec {

    public int getTypeId() {
        return 5;
    }

    public Class[] getTypes() {
        return new Class[]{ByteDataCommand.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        LengthPrefixedIO.writeBytes(((ByteDataCommand) packet).getData(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        return new ByteDataCommand(session, LengthPrefixedIO.readBytes(in));
    }
}
