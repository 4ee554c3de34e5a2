package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SessionPacketCodec implements PacketCodec {

    public int getTypeId() {
        return 95;
    }

    public Class[] getTypes() {
        return new Class[] { RangeDataEvent.class };
    }

    public void write(LimitedRequest request, OutputStream stream) throws IOException {
        RangeDataEvent event = (RangeDataEvent)request;
        UInt32.writeUInt32(event.getStart(), stream);
        UInt32.writeUInt32(event.getEnd(), stream);
        LengthPrefixedIO.writeBytes(event.getData(), stream);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream stream) throws IOException {
        long start = UInt32.readUInt32(stream);
        long end = UInt32.readUInt32(stream);
        byte[] data = LengthPrefixedIO.readBytes(stream);

        return new RangeDataEvent(context, start, end, data);
    }
}
