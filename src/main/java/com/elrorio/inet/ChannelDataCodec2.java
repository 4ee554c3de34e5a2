/*
 * Frames a PayloadEvent under type id 2, writing its payload through LengthPrefixedIO.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelDataCodec2 implements PacketCodec {

    private static final byte[] EMPTY_BYTES = new byte[0];

    public int getTypeId() {
        return 2;
    }

    public Class[] getTypes() {
        return new Class[] {PayloadEvent.class};
    }

    public void write(LimitedRequest request, OutputStream output) throws IOException {
        // The cast limits write to PayloadEvent requests, the single type getTypes reports.
        LengthPrefixedIO.writeBytes(((PayloadEvent) request).getPayload(), output);
    }

    public LimitedRequest read(ClientSessionContext connection, InputStream input) throws IOException {
        // Consumes nothing from the input; every event it builds shares the one zero-length array.
        return new PayloadEvent(connection, EMPTY_BYTES);
    }
}
