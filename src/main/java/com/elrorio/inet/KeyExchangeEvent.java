package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * This event carries a public key and enables a hook
 * for access to the signature value.
 */
public class KeyExchangeEvent extends AbstractHandledEvent {

    /**
     * Generates a new {@link KeyExchangeEvent} instance.
     * 
     * @param context Session context.
     */
    public KeyExchangeEvent(ClientSessionContext context, PublicKey publicKey) {
        super(context);
        Assert.notNull(publicKey);
        this.publicKey = publicKey;
    }

    
    public PublicKey getPublicKey() {
        return publicKey;
    }

    
    public byte[] getSignature() {
        return signature;
    }

    
    /**
     * Sets the signature value.
     * 
     * @param signature Signature value.
     */
    public void setSignature(byte[] signature) {
        Assert.notNull(signature);
        this.signature = signature;
        setHandled();
    }

    
    /**
     * Dispatches this event and throws exception, if it has not
     * been handled properly by a {@link DisconnectEventHandler}.
     * 
     * @return This event on success.
     * @throws HandleException if this event has not been handled 
     *          successfully.
     */
    public KeyExchangeEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((DisconnectEventHandler)handler).onDisconnectEvent(this);
    }


    private final PublicKey publicKey;
    private byte[] signature;
}
