package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the channel data message (type 94): the recipient channel and the data.
 */
public final class NumberedPacketCodec implements PacketCodec {

    public int getTypeId() {
        return 94;
    }

    public Class[] getTypes() {
        return new Class[]{HexDataCommand.class};
    }

    public void write(LimitedRequest packet, OutputStream out) throws IOException {
        HexDataCommand data = (HexDataCommand) packet;
        UInt32.writeUInt32(data.getSequence(), out);
        LengthPrefixedIO.writeBytes(data.getData(), out);
    }

    public LimitedRequest read(ClientSessionContext session, InputStream in) throws IOException {
        long channel = UInt32.readUInt32(in);
        return new HexDataCommand(session, channel, LengthPrefixedIO.readBytes(in));
    }
}
