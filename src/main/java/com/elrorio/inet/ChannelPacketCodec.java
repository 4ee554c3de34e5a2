package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelPacketCodec implements PacketCodec {

    public int getTypeId() {
        return 99;
    }

    public Class[] getTypes() {
        return new Class[] { Result.class };
    }

    public void write(LimitedRequest message, OutputStream out) throws IOException {
        UInt32.writeUInt32(((Result)message).getValue(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        long value = UInt32.readUInt32(in);
        return new Result(session, value);
    }

}
