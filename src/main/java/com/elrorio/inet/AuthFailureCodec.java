package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthFailureCodec implements PacketCodec {

    public int getTypeId() {
        return 51;
    }

    public Class[] getTypes() {
        return new Class[] {ListPacket.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        ListPacket listPacket = (ListPacket)packet;
        TokenList.writeAll(listPacket.getData(), out);
        BooleanValue.writeFlag(listPacket.getFlag(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        byte[] data = TokenList.readAll(in);
        boolean flag = BooleanValue.readFlag(in);
        return new ListPacket(session, data, flag);
    }
}
