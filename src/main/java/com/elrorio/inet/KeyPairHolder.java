package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.security.KeyPair;

/**
 * Supplies a fixed key pair to a session.
 *
 */
public class KeyPairHolder implements ConnectionFilter, JobEventHandler {

    private final KeyPair keyPair;

    /**
     * Creates a new instance of <code>KeyPairHolder</code>.
     *
     * @param keys The keys.
     */
    public KeyPairHolder(KeyPair keys) {
        Assert.notNull(keys);

        this.keyPair= keys;
        Assert.notNull(this.keyPair.getPublic());
        Assert.notNull(this.keyPair.getPrivate());
    }

    /**
     * Binds this holder to the session as the key pair event handler.
     *
     * @param session The current session.
     *
     * @return boolean Always <code>true</code>.
     */
    public boolean accepts(ClientSessionContext session) {
        session.bind(KeyPairResult.class, this);
        return true;
    }

    /**
     * Supplies the keys to the event.
     *
     * @param event The event.
     */
    public void handle(KeyPairResult event) {
        event.setKeyPair(this.keyPair);
    }
}
