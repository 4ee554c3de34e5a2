/*
 * Pushes a full set of key material to the manager. The constructor takes certificates, public
 * keys, key pairs and a PGP keystore, checks each with Assert.notNull, and stores the same
 * references. execute opens a session, registers only the SetKeystoreMsg assembler, and sends one
 * message carrying all four values. No reply is read, so nothing is returned.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Assembler;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class SetKeystoreTask extends ManagerTask {

    /**
     * Only the outgoing message type is registered, because execute awaits no reply.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new SetKeystoreMsg$Assembler()
    };

    private final CertificateMap certificates;
    private final PublicKeyMap publicKeys;
    private final KeyPairMap keyPairs;
    private final PgpKeystore pgpKeystore;

    /**
     * Fields hold the caller's objects, not copies, so any change made to them before execute is
     * part of what gets sent.
     */
    public SetKeystoreTask(EventContext eventContext, CertificateMap certificates,
                           PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeystore) {
        super(eventContext);
        Assert.notNull(certificates);
        this.certificates = certificates;
        Assert.notNull(publicKeys);
        this.publicKeys = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairs = keyPairs;
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    /**
     * Returns the same object passed to the constructor.
     */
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

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // Sent with sendMessage and no result is read back, so this task sets no fields after the
        // send.
        sendMessage(SetKeystoreMsg.createOutgoing(context, certificates, publicKeys, keyPairs, pgpKeystore));
    }

}
