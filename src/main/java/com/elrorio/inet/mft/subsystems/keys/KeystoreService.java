/*
 * Holds four keystores in memory: certificates, public keys, key pairs and PGP keys. On start it
 * loads each from its data file, or begins with an empty one when reading is not allowed. Only
 * then does it bind its event handlers on the service context. Those handlers hand the keystores
 * to keystore, key-pair and PGP events and to management messages from client sessions. A set
 * message writes all four files, swaps the in-memory set, and dispatches a KeystoreEvent. Readers
 * and the writer synchronize on this object, so a reader sees the four fields from one set.
 */
package com.elrorio.inet.mft.subsystems.keys;

import com.elrorio.inet.KeyStoreEventHandler;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.common.PgpKeystoreEvent;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyPairHandler;
import com.elrorio.inet.mft.common.PgpKeystoreHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg$Handler;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg$Handler;
import com.elrorio.inet.mft.management.server.KeystoreEvent;
import com.elrorio.inet.mft.management.server.ServiceEventHandler2;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.mft.management.server.ServicePermissionRequest;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.management.server.DomainEventHandler;
import com.elrorio.inet.mft.management.server.KeystoreEvent2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeystoreService extends AbstractService<EventContext> implements DomainEventHandler, KeyStoreEventHandler, KeyPairHandler, PgpKeystoreHandler, ServiceEventHandler2, ConnectionEventHandler3, GetKeystoreMsg$Handler, SetKeystoreMsg$Handler {

    /**
     * Message assemblers registered on every client session that raises PayloadEvent2, alongside
     * the get and set handlers.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[] {
            new GetKeystoreMsg$Assembler(),
            new KeystoreMsg$Assembler(),
            new SetKeystoreMsg$Assembler(),
    };

    private final DataFile<CertificateMap> certificatesFile;
    private final DataFile<PublicKeyMap> publicKeysFile;
    private final DataFile<KeyPairMap> keyPairsFile;
    private final DataFile<PgpKeystore> pgpKeysFile;
    private final Logger logger;

    /**
     * Null until actualStart restores them, replaced together by SetKeystoreMsg, and read under
     * this object's lock.
     */
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private PgpKeystore pgpKeystore;

    public KeystoreService(DataFile<CertificateMap> certificatesFile, DataFile<PublicKeyMap> publicKeysFile, DataFile<KeyPairMap> keyPairsFile, DataFile<PgpKeystore> pgpKeysFile) {
        Assert.notNull(certificatesFile);
        this.certificatesFile = certificatesFile;
        Assert.notNull(publicKeysFile);
        this.publicKeysFile = publicKeysFile;
        Assert.notNull(keyPairsFile);
        this.keyPairsFile = keyPairsFile;
        Assert.notNull(pgpKeysFile);
        this.pgpKeysFile = pgpKeysFile;

        // The logger name and messages come from encodedStrings. The CONFIG line prints toString,
        // which at this point shows the four files and null keystores.
        this.logger = Logger.getLogger(encodedStrings[18]);
        logger.log(Level.INFO, encodedStrings[17]);
        logger.log(Level.CONFIG, encodedStrings[16] + this);
    }

    @Override
    public void handle(ServiceStateEvent arg) {
        Domain domain = arg.getPayload();
        // Binds three event types on the domain carried by the event. Of these, only
        // PgpKeystoreEvent is not also bound on the service context in attach.
        domain.bind(KeyStoreEvent.class, this);
        domain.bind(KeyPairEvent.class, this);
        domain.bind(PgpKeystoreEvent.class, this);
    }

    @Override
    public synchronized void handle(KeyStoreEvent arg) {
        try {
            // The maps are handed over only when checkPermission returns. If it throws, setMaps is
            // skipped and the Throwable is discarded, leaving the event without maps.
            new ServicePermissionRequest(context).checkPermission();
            arg.setMaps(certificateMap, publicKeyMap);
        } catch (Throwable ignored) {}
    }

    @Override
    public synchronized void handle(KeyPairEvent arg) {
        String name = arg.getName();
        // An unknown name leaves the event unchanged, so no record is set by this service.
        if (!keyPairMap.contains(name)) return;
        arg.setKeyPairRecord(keyPairMap.get(name));
    }

    @Override
    public synchronized void handle(KeystoreEvent2 arg) {
        arg.setKeystores(certificateMap, publicKeyMap, keyPairMap, pgpKeystore);
    }

    @Override
    public synchronized void handle(PgpKeystoreEvent arg) {
        arg.setKeystore(pgpKeystore);
    }

    @Override
    public void handle(PayloadEvent2 arg) {
        // Each new client session gets the get and set message handlers and the assemblers that
        // build those messages.
        ClientSessionContext context = arg.getPayload();
        context.bind(GetKeystoreMsg.class, this);
        context.bind(SetKeystoreMsg.class, this);
        ManagerService.registerAssemblers(context, ASSEMBLERS);
    }

    @Override
    public synchronized void handle(GetKeystoreMsg arg) {
        // The reply goes out on the requesting session under the request's id and holds the four
        // current keystores.
        new KeystoreMsg(arg.getSession(),
                arg.getId(),
                certificateMap,
                publicKeyMap,
                keyPairMap,
                pgpKeystore
        ).send();
        arg.setHandled();
    }

    @Override
    public synchronized void handle(SetKeystoreMsg arg) {
        ClientSessionContext msgContext = arg.getSession();

        // Writes run in the order certificates, public keys, key pairs, PGP keys. The fields are
        // assigned only after all four writes return, so on an exception the in-memory set stays
        // the previous one. Files written before the failing one already hold the new content.
        try {
            CertificateMap certificateMap = arg.getCertificates();
            PublicKeyMap publicKeyMap = arg.getPublicKeys();
            KeyPairMap keyPairMap = arg.getKeyPairs();
            PgpKeystore pgpKeystore = arg.getPgpKeys();

            storeCertificates(certificateMap);
            storePublicKeys(publicKeyMap);
            storeKeyPairs(keyPairMap);
            storePgpKeys(pgpKeystore);

            this.certificateMap = certificateMap;
            this.publicKeyMap = publicKeyMap;
            this.keyPairMap = keyPairMap;
            this.pgpKeystore = pgpKeystore;

            // Other services learn of the new set only after it is written and assigned.
            new KeystoreEvent(context, this.certificateMap, this.publicKeyMap, this.keyPairMap, this.pgpKeystore).dispatch();

            ManagerService.sendOk(msgContext, arg.getId());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[13], t);
            ManagerService.sendError(msgContext, arg.getId(), encodedStrings[14]
                    , t.getMessage());
        } finally {
            arg.setHandled();
        }
    }

    @Override
    public String toString() {
        return encodedStrings[12] + certificatesFile +
                encodedStrings[7] + publicKeysFile +
                encodedStrings[9] + keyPairsFile +
                encodedStrings[8] + pgpKeysFile +
                encodedStrings[6] + certificateMap +
                encodedStrings[10] + publicKeyMap +
                encodedStrings[11] + keyPairMap +
                encodedStrings[5] + pgpKeystore +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The maps are loaded before attach binds the handlers that read them, so no handler sees
        // a null field. An exception here propagates out of start before any binding is made.
        certificateMap = restoreCertificates();
        publicKeyMap = restorePublicKeys();
        keyPairMap = restoreKeyPairs();
        pgpKeystore = restorePgpKeys();

        logger.log(Level.INFO, encodedStrings[19]);
        logger.log(Level.CONFIG, encodedStrings[16] + this);

        attach();
    }

    @Override
    protected void actualStop() {
        // Removes exactly the five bindings made in attach.
        detach();
        logger.log(Level.INFO, encodedStrings[3]);
    }

    @Override
    protected void actualDispose() {
        logger.log(Level.INFO, encodedStrings[4]);
    }

    private void attach() {
        context.bind(ServiceStateEvent.class, this);
        context.bind(KeystoreEvent2.class, this);
        context.bind(PayloadEvent2.class, this);
        context.bind(KeyPairEvent.class, this);
        context.bind(KeyStoreEvent.class, this);
    }

    private void detach() {
        context.unbind(ServiceStateEvent.class, this);
        context.unbind(KeystoreEvent2.class, this);
        context.unbind(PayloadEvent2.class, this);
        context.unbind(KeyPairEvent.class, this);
        context.unbind(KeyStoreEvent.class, this);
    }

    /**
     * On an IOException the previous in-memory map is written back, then the original exception is
     * rethrown. If that second write also throws, its exception propagates instead of the first.
     */
    private void storeCertificates(CertificateMap map) throws IOException {
        try {
            certificatesFile.write(map);
        } catch (IOException ex) {
            certificatesFile.write(certificateMap);
            throw ex;
        }
    }

    private CertificateMap restoreCertificates() throws Exception {
        // readAllowed decides between reading the file and starting from an empty map, and the
        // empty case is logged.
        return certificatesFile.readAllowed() ? certificatesFile.read() : createCertificateMap();
    }

    private CertificateMap createCertificateMap() {
        logger.log(Level.INFO, encodedStrings[15]);
        return new CertificateMap();
    }

    private void storePublicKeys(PublicKeyMap map) throws IOException {
        try {
            publicKeysFile.write(map);
        } catch (IOException ex) {
            publicKeysFile.write(publicKeyMap);
            throw ex;
        }
    }

    private PublicKeyMap restorePublicKeys() throws Exception {
        return publicKeysFile.readAllowed() ? publicKeysFile.read() : createPublicKeyMap();
    }

    private PublicKeyMap createPublicKeyMap() {
        logger.log(Level.INFO, encodedStrings[1]);
        return new PublicKeyMap();
    }

    /**
     * Same restore-then-rethrow pattern as storeCertificates, keeping the key-pairs file in step
     * with keyPairMap.
     */
    private void storeKeyPairs(KeyPairMap map) throws IOException {
        try {
            keyPairsFile.write(map);
        } catch (IOException ex) {
            keyPairsFile.write(keyPairMap);
            throw ex;
        }
    }

    private KeyPairMap restoreKeyPairs() throws Exception {
        return keyPairsFile.readAllowed() ? keyPairsFile.read() : createKeyPairMap();
    }

    private KeyPairMap createKeyPairMap() {
        logger.log(Level.INFO, encodedStrings[2]);
        return new KeyPairMap();
    }

    private void storePgpKeys(PgpKeystore keystore) throws IOException {
        try {
            pgpKeysFile.write(keystore);
        } catch (IOException ex) {
            pgpKeysFile.write(pgpKeystore);
            throw ex;
        }
    }

    /**
     * Same read-or-empty rule as the other three restore methods, applied to the PGP keystore
     * file.
     */
    private PgpKeystore restorePgpKeys() throws Exception {
        return pgpKeysFile.readAllowed() ? pgpKeysFile.read() : createPgpKeystore();
    }

    private PgpKeystore createPgpKeystore() {
        logger.log(Level.INFO, encodedStrings[0]);
        return new PgpKeystore();
    }

    /**
     * Static initialization finishes before any instance exists, so the constructor's logger
     * lookup can use this table even though it is declared last. Each entry passes a literal
     * through toXorChars and then fromXorChars.
     */
    private static final String[] encodedStrings = new String[] {
            /* 0  */ fromXorChars(toXorChars("")),
            /* 1  */ fromXorChars(toXorChars("")),
            /* 2  */ fromXorChars(toXorChars("")),
            /* 3  */ fromXorChars(toXorChars("")),
            /* 4  */ fromXorChars(toXorChars("")),
            /* 5  */ fromXorChars(toXorChars("")),
            /* 6  */ fromXorChars(toXorChars("")),
            /* 7  */ fromXorChars(toXorChars("")),
            /* 8  */ fromXorChars(toXorChars("")),
            /* 9  */ fromXorChars(toXorChars("")),
            /* 10 */ fromXorChars(toXorChars("")),
            /* 11 */ fromXorChars(toXorChars("")),
            /* 12 */ fromXorChars(toXorChars("")),
            /* 13 */ fromXorChars(toXorChars("")),
            /* 14 */ fromXorChars(toXorChars("")),
            /* 15 */ fromXorChars(toXorChars("")),
            /* 16 */ fromXorChars(toXorChars("")),
            /* 17 */ fromXorChars(toXorChars("")),
            /* 18 */ fromXorChars(toXorChars("")),
            /* 19 */ fromXorChars(toXorChars("")),
    };

    /**
     * Only a one-character input is altered; input of any other length comes back as its plain
     * character array.
     */
    private static char[] toXorChars(String arg) {
        char[] array = arg.toCharArray();
        if (array.length == 1) array[0] ^= 0x4e;
        return array;
    }

    // Unmasks the string constants with a repeating five-value XOR key.
    private static String fromXorChars(char[] array) {
        // Position i picks its key from i % 5, so the character at i = 5 uses the same key as the
        // one at i = 0. Interning makes equal results share one String instance.
        for (int i = 0; i < array.length; i++) {
            char c = array[i];
            int b;
            switch (i % 5) {
                case 0: b = 10; break;
                case 1: b = 82; break;
                case 2: b = 111; break;
                case 3: b = 113; break;
                default: b = 78;
            }
            array[i] = (char) (c ^ b);
        }
        return new String(array).intern();
    }

    public static boolean sharedFlag;

}
