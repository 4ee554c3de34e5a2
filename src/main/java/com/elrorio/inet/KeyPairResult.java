/*
 * Event that asks a JobEventHandler for a key pair: awaitResult runs the handlers and then has
 * assertHandled check that one of them called setKeyPair.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

public class KeyPairResult extends AbstractHandledEvent {

    private KeyPair keyPair;

    public KeyPairResult(ClientSessionContext session) {
        super(session);
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        Assert.notNull(keyPair);
        this.keyPair = keyPair;
        // Storing a non-null pair is what marks the event handled, so a handler that never calls
        // this leaves it unhandled.
        setHandled();
    }

    public KeyPairResult awaitResult() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((JobEventHandler) handler).handle(this);
    }
}
