package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The server's key exchange reply: host key, its public value f and the signature of the exchange hash.
 */
public class SignedKeyReply extends LimitedRequest {

    private final byte[] hostKey;
    private final byte[] publicKey;
    private final byte[] signature;

    public SignedKeyReply(ClientSessionContext context, byte[] hostKey, byte[] publicKey, byte[] signature) {
        super(context);
        Assert.notNull(hostKey);
        this.hostKey = hostKey;
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
        Assert.notNull(signature);
        this.signature = signature;
    }

    /** Returns the host key blob. */
    public byte[] getPrime() {
        return hostKey;
    }

    /** Returns the public value f. */
    public byte[] getGenerator() {
        return publicKey;
    }

    /** Returns the signature blob. */
    public byte[] getPublicValue() {
        return signature;
    }

    @Override
    public String getName() {
        return "kexdh_reply";
    }

    @Override
    public String getParametersString() {
        return HexFormat.formatData(publicKey);
    }

    /** Sent only: no handler takes it. */
    @Override
    protected void accept(EventHandler handler) {
    }
}
