/*
 * Asks the session's handlers to sign a payload with a private key. process runs the handler chain
 * and then asserts that the event was handled, which setSignature does when a handler stores a
 * result. The event is returned so the caller can chain getSignature. Handlers must implement
 * TransferEventHandler2 to receive it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PrivateKey;

/**
 * Sign data request.
 *
 */
public class SigningRequest extends AbstractHandledEvent {

    private final PrivateKey key;
    private final byte[] payload;
    /**
     * Stays null until a handler calls setSignature.
     */
    private byte[] signature;

    public SigningRequest(ClientSessionContext context, PrivateKey key, byte[] payload) {
        super(context);
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(payload);
        this.payload = payload;
    }

    public PrivateKey getKey() {
        return key;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] s) {
        Assert.notNull(s);
        this.signature = s;
        // Storing a signature also marks the event handled, and that is what lets assertHandled in
        // process pass.
        setHandled();
    }

    public SigningRequest process() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler2)handler).onTransfer(this);
    }
}
