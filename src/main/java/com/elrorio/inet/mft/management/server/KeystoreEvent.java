/*
 * Carries four keystore collections to ClientEventHandler instances. dispatch walks the bound
 * handlers and passes each one this event, and handlers read the collections through the getters.
 * The constructor requires every collection. When the shared AbstractEvent.toggled flag is set, it
 * also increments the static AbstractServiceFactory.instanceCount, which FtpServiceWrapper reads
 * to decide whether its type selection stops at the first match.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreEvent extends AbstractEvent {

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeystore;

    public KeystoreEvent(EventContext context,
                         CertificateMap certificates, PublicKeyMap publicKeys,
                         KeyPairMap keyPairs, PgpKeystore pgpKeystore) {

        super(context);
        // Read before the argument checks and written back only when toggled is set. Example: with
        // a count of 0 and toggled true, the count becomes 1.
        int count = AbstractServiceFactory.instanceCount;

        Assert.notNull(certificates);
        this.certificates = certificates;

        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;

        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;

        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;

        if (AbstractEvent.toggled) {
            count++;
            AbstractServiceFactory.instanceCount = count;
        }
    }

    public CertificateMap getCertificates() {
        return certificates;
    }

    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    public KeyPairMap getKeyPairs() {
        return keyPairs;
    }

    public PgpKeystore getPgpKeystore() {
        return pgpKeystore;
    }

    /**
     * Unlike ServiceDescriptorEvent2 and WebConfigurationEvent, this event does not call
     * assertHandled after walking the handlers.
     */
    public void dispatch() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ClientEventHandler) handler).handle(this);
    }
}
