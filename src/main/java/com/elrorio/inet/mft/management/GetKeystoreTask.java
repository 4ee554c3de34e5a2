/*
 * Loads the manager's key material in one round trip. execute sends a GetKeystoreMsg on a new
 * session and waits for a KeystoreMsg. From that reply it fills four fields: certificates, public
 * keys, key pairs and the PGP keystore. Each field has its own getter, and all four stay null
 * until a run completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg$Assembler;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class GetKeystoreTask extends ManagerTask {

    /**
     * Static and shared; it covers the request and the KeystoreMsg reply.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new GetKeystoreMsg$Assembler(),
            new KeystoreMsg$Assembler()
    };

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;
    private KeyPairMap keyPairs;
    private PgpKeystore pgpKeys;

    public GetKeystoreTask(EventContext eventContext) {
        super(eventContext);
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

    public PgpKeystore getPgpKeys() {
        return pgpKeys;
    }

    @Override
    protected void execute() throws Exception {
        boolean flag = AbstractEvent.toggled;
        // All four are cleared before connecting, so a run that throws leaves every getter
        // returning null, not a mix of old and new key data.
        certificates = null;
        publicKeys = null;
        keyPairs = null;
        pgpKeys = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        KeystoreMsg keystoreMessage = (KeystoreMsg) sendAndAwait(GetKeystoreMsg.createOutgoing(context), KeystoreMsg.class);
        // Each of the four fields is read from the same reply, so after a successful run they all
        // come from one KeystoreMsg.
        certificates = keystoreMessage.getCertificates();
        publicKeys = keystoreMessage.getPublicKeys();
        keyPairs = keystoreMessage.getKeyPairs();
        pgpKeys = keystoreMessage.getPgpKeys();
        if (flag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

}
