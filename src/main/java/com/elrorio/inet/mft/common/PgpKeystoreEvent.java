package com.elrorio.inet.mft.common;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's key store for its PGP keys.
 */
public final class PgpKeystoreEvent extends AbstractEvent {

    private PgpKeystore keystore;

    public PgpKeystoreEvent(EventContext context) {
        super(context);
    }

    public PgpKeystore getKeyStore() {
        return keystore;
    }

    public void setKeystore(PgpKeystore keystore) {
        Assert.notNull(keystore);
        this.keystore = keystore;
        setHandled();
    }

    public PgpKeystoreEvent dispatchChecked() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((PgpKeystoreHandler) handler).handle(this);
    }
}
