package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolVersionStep implements MessageCodec {

    @Override
    public int getTypeId() {
        return 0x14;
    }

    @Override
    public Class[] getTypes() {
        return new Class[]{HandshakeEvent.class};
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        HandshakeEvent event = (HandshakeEvent) message;
        out.write(event.getSessionKey());
        BytesIo.writeBytes(event.getClientNonce(), out);
        BytesIo.writeBytes(event.getServerNonce(), out);
        BytesIo.writeBytes(event.getSalt(), out);
        BytesIo.writeBytes(event.getHashA(), out);
        BytesIo.writeBytes(event.getHashB(), out);
        BytesIo.writeBytes(event.getMacKeyA(), out);
        BytesIo.writeBytes(event.getMacKeyB(), out);
        BytesIo.writeBytes(event.getEncKeyA(), out);
        BytesIo.writeBytes(event.getEncKeyB(), out);
        BytesIo.writeBytes(event.getChecksum(), out);
        BooleanIo.writeFlag(event.isCompressed(), out);
        LongIo.writeUInt32(event.getTimestamp(), out);
    }

    @Override
    public Message read(ClientSessionContext context, InputStream in) throws IOException {
        byte[] sessionKey = new byte[16];
        IOTools.read(sessionKey, in);
        byte[] clientNonce = BytesIo.readBytes(in);
        byte[] serverNonce = BytesIo.readBytes(in);
        byte[] salt = BytesIo.readBytes(in);
        byte[] hashA = BytesIo.readBytes(in);
        byte[] hashB = BytesIo.readBytes(in);
        byte[] macKeyA = BytesIo.readBytes(in);
        byte[] macKeyB = BytesIo.readBytes(in);
        byte[] encKeyA = BytesIo.readBytes(in);
        byte[] encKeyB = BytesIo.readBytes(in);
        byte[] checksum = BytesIo.readBytes(in);
        boolean compressed = BooleanIo.readFlag(in);
        long timestamp = LongIo.readUInt32(in);
        return new HandshakeEvent(context, sessionKey, clientNonce, serverNonce, salt, hashA,
                hashB, macKeyA, macKeyB, encKeyA, encKeyB, checksum, compressed, timestamp);
    }
}
