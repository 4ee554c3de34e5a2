/*
 * Packet codec for type id 60 that carries a HexCommand's bytes unframed, with no length or header
 * of any kind.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RawBytesCodec implements PacketCodec {
    public int getTypeId() {
        return 60;
    }

    public Class[] getTypes() {
        return new Class[] { HexCommand.class };
    }

    public void write(LimitedRequest limitedRequest, OutputStream outputStream) throws IOException {
        HexCommand payload = (HexCommand) limitedRequest;
        outputStream.write(payload.getData());
    }

    public LimitedRequest read(ClientSessionContext clientSessionContext, InputStream inputStream) throws IOException {
        // The payload size is whatever the stream reports as available at this moment. If it
        // reports 0, the command gets an empty array.
        byte[] data = new byte[inputStream.available()];
        IOTools.read(data, inputStream);
        return new HexCommand(clientSessionContext, data);
    }
}
