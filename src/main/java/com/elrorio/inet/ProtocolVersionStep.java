package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolVersionStep implements PacketCodec {

    @Override
    public int getTypeId() {
        return 0x14;
    }

    @Override
    public Class[] getTypes() {
        return new Class[]{HandshakeEvent.class};
    }

    @Override
    public void write(LimitedRequest message, OutputStream out) throws IOException {
        HandshakeEvent event = (HandshakeEvent) message;
        out.write(event.getSessionKey());
        LengthPrefixedIO.writeBytes(event.getClientNonce(), out);
        LengthPrefixedIO.writeBytes(event.getServerNonce(), out);
        LengthPrefixedIO.writeBytes(event.getSalt(), out);
        LengthPrefixedIO.writeBytes(event.getHashA(), out);
        LengthPrefixedIO.writeBytes(event.getHashB(), out);
        LengthPrefixedIO.writeBytes(event.getMacKeyA(), out);
        LengthPrefixedIO.writeBytes(event.getMacKeyB(), out);
        LengthPrefixedIO.writeBytes(event.getEncKeyA(), out);
        LengthPrefixedIO.writeBytes(event.getEncKeyB(), out);
        LengthPrefixedIO.writeBytes(event.getChecksum(), out);
        BooleanValue.writeFlag(event.isCompressed(), out);
        UInt32.writeUInt32(event.getTimestamp(), out);
    }

    @Override
    public LimitedRequest read(ClientSessionContext context, InputStream in) throws IOException {
        byte[] sessionKey = new byte[16];
        IOTools.read(sessionKey, in);
        byte[] clientNonce = LengthPrefixedIO.readBytes(in);
        byte[] serverNonce = LengthPrefixedIO.readBytes(in);
        byte[] salt = LengthPrefixedIO.readBytes(in);
        byte[] hashA = LengthPrefixedIO.readBytes(in);
        byte[] hashB = LengthPrefixedIO.readBytes(in);
        byte[] macKeyA = LengthPrefixedIO.readBytes(in);
        byte[] macKeyB = LengthPrefixedIO.readBytes(in);
        byte[] encKeyA = LengthPrefixedIO.readBytes(in);
        byte[] encKeyB = LengthPrefixedIO.readBytes(in);
        byte[] checksum = LengthPrefixedIO.readBytes(in);
        boolean compressed = BooleanValue.readFlag(in);
        long timestamp = UInt32.readUInt32(in);
        return new HandshakeEvent(context, sessionKey, clientNonce, serverNonce, salt, hashA,
                hashB, macKeyA, macKeyB, encKeyA, encKeyB, checksum, compressed, timestamp);
    }
}
