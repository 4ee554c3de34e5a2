package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Asks the domain's key store for the key pair kept under a name.
 */
public final class KeyPairEvent extends AbstractEvent {

    private final String name;
    private KeyPairRecord record;

    public KeyPairEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setKeyPairRecord(KeyPairRecord record) {
        Assert.notNull(record);
        this.record = record;
        setHandled();
    }

    public KeyPair getKeyPair() {
        return record.getKeyPair();
    }

    public PrivateKey getPrivateKey() {
        return record.getPrivate();
    }

    public Certificate[] getCertificates() {
        return record.getCertificates();
    }

    public KeyPairEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((KeyPairHandler) handler).handle(this);
    }
}
