package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Key exchange reply carrying the host key blob, the exchange hash signature
 * and the host key.
 *
 */
public class KeyExchangeReply extends ContextEvent2 {

    private final byte[] hostKeyBlob;

    private final byte[] signature;

    private final ByteBuffer2 hostKey;

    /**
     * Constructs a <code>KeyExchangeReply</code> message with the data
     * specified
     *
     * @param context the client context this message is associated with
     * @param hostKeyBlob the host key blob
     * @param signature the exchange hash signature.
     * @param hostKey the host key.
     */
    public KeyExchangeReply(final ClientSessionContext context, final byte[] hostKeyBlob,
        final byte[] signature, final ByteBuffer2 hostKey) {

        super(context);

        Assert.notNull(hostKeyBlob);
        this.hostKeyBlob = hostKeyBlob;

        Assert.notNull(signature);
        this.signature = signature;

        Assert.notNull(hostKey);
        this.hostKey = hostKey;
    }

    /**
     * Returns host key blob.
     *
     * @return host key blob.
     */
    public byte[] getHostKeyBlob() {
        return hostKeyBlob;
    }

    /**
     * Returns exchange hash signature.
     *
     * @return exchange hash signature.
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * Returns the host key.
     *
     * @return host key.
     */
    public ByteBuffer2 getHostKey() {
        return hostKey;
    }

    /**
     * @see com.elrorio.inet.KeyExchangeMessage#accept(com.elrorio.util.event.EventHandler)
     */
    @Override
    protected void accept(final EventHandler handler) {
        ((KeyExchangeHandler) handler).onStatus(this);
    }

}
