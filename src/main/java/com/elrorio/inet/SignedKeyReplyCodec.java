package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SignedKeyReplyCodec implements MessageCodec {
    public int getTypeId() {
        return 31;
    }

    public Class[] getTypes() {
        return new Class[]{SignedKeyReply.class};
    }

    public void write(Message message, OutputStream stream) throws IOException {
        SignedKeyReply request = (SignedKeyReply) message;
        LengthPrefixedIO.writeBytes(request.getPrime(), stream);
        FixedBytesIo.writeBytes(request.getGenerator(), stream);
        LengthPrefixedIO.writeBytes(request.getPublicValue(), stream);
    }

    public Message read(ClientSessionContext context, InputStream stream) throws IOException {
        byte[] prime = LengthPrefixedIO.readBytes(stream);
        byte[] generator = FixedBytesIo.readBytes(stream);
        byte[] publicValue = FixedBytesIo.readBytes(stream);
        return new SignedKeyReply(context, prime, generator, publicValue);
    }
}
