/*
 * Encodes and decodes SignedKeyReply messages under type id 31 as three length-prefixed byte
 * fields.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SignedKeyReplyCodec implements PacketCodec {
    public int getTypeId() {
        return 31;
    }

    public Class[] getTypes() {
        return new Class[]{SignedKeyReply.class};
    }

    /**
     * write and read must keep the same field order (prime, generator, public value), or the
     * decoded fields would be swapped.
     */
    public void write(LimitedRequest message, OutputStream stream) throws IOException {
        SignedKeyReply request = (SignedKeyReply) message;
        LengthPrefixedIO.writeBytes(request.getPrime(), stream);
        LengthPrefixedIO.writeBytes(request.getGenerator(), stream);
        LengthPrefixedIO.writeBytes(request.getPublicValue(), stream);
    }

    public LimitedRequest read(ClientSessionContext context, InputStream stream) throws IOException {
        byte[] prime = LengthPrefixedIO.readBytes(stream);
        byte[] generator = LengthPrefixedIO.readBytes(stream);
        byte[] publicValue = LengthPrefixedIO.readBytes(stream);
        // The decoded reply is bound to the context passed in by the caller.
        return new SignedKeyReply(context, prime, generator, publicValue);
    }
}
