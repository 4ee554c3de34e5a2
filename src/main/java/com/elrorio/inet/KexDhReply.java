package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * The server's key exchange reply (type 31): host key blob, public value f and signature blob.
 */
public class KexDhReply extends AbstractMessage {

    public static final int TYPE = 31;

    private final byte[] serverHostKey;
    private final BigInteger f;
    private final byte[] signature;

    public static KexDhReply readFrom(InputStream in) throws IOException {
        byte[] hostKey = LengthPrefixedIO.readBytes(in);
        BigInteger f = new BigInteger(LengthPrefixedIO.readBytes(in));
        return new KexDhReply(hostKey, f, LengthPrefixedIO.readBytes(in));
    }

    public KexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(TYPE);
        Assert.notNull(serverHostKey);
        this.serverHostKey = serverHostKey;
        Assert.notNull(f);
        this.f = f;
        Assert.notNull(signature);
        this.signature = signature;
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        LengthPrefixedIO.writeBytes(serverHostKey, out);
        LengthPrefixedIO.writeBytes(f.toByteArray(), out);
        LengthPrefixedIO.writeBytes(signature, out);
    }
}
