/*
 * Handles account lookup and public-key login for client sessions against a Domain. handle
 * registers this object on each session for two account request types, a credential event and
 * KeyStoreEvent. A plain AccountRequest is forwarded to the domain, and accounts that use phone
 * authentication get a second request posted after it. Key login looks the account up by name and
 * validates it. It then resolves the group, builds the account's file system and accepts the
 * presented key only if it matches a key file in the account's key directory or an entry in the
 * domain key store. On success the account, group and root are stored on the request.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ContextRequestHandler;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.KeyStoreEventHandler;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory$CreationException;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileDataSource;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.serialization.DataSourceFile;

import java.security.PublicKey;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShareMsgHandler implements ConnectionEventHandler3, RequestHandler, ContextRequestHandler, KeyStoreEventHandler {

    private final Domain hostContext;
    /**
     * Created once in the constructor from the same domain; create is called again for each key
     * login.
     */
    private final FileSystemFactory fileSystemFactory;
    private final Logger logger;
    /**
     * Directory, relative to the account's file system, that keyInDirectory scans for key files.
     */
    private static final String keyDirectory = decodeString(decodeChars(""));

    public ShareMsgHandler(Domain hostContext) {
        Assert.notNull(hostContext);
        this.hostContext = hostContext;
        fileSystemFactory = new CommonFileSystemFactory(hostContext);
        // Safe to read strings here because static fields are initialized before any constructor
        // runs.
        logger = Logger.getLogger(strings[2]);
    }

    public void handle(PayloadEvent2 event) {
        ClientSessionContext c = event.getPayload();
        c.attach(this, AccountRequest.class);
        c.attach(this, com.elrorio.inet.AccountRequest2.class);
        c.bind(com.elrorio.inet.mft.CredentialEvent.class, this);
        c.bind(KeyStoreEvent.class, this);
    }

    /**
     * The request is posted first so that the domain fills in its account. The account is read
     * afterwards, and a null account would throw NullPointerException. The method always returns
     * true once it completes.
     */
    public boolean handle(AccountRequest request, EventContext ec)
            throws Request.RequestException {
        hostContext.post(request);
        Account account = request.getAccount();
        if (account.isUsePhoneAuthentication()) {
            hostContext.post(new com.elrorio.inet.mft.AccountRequest2(account));
        }
        return true;
    }

    /**
     * The steps run in a fixed order. Validation comes before file-system creation, so a missing,
     * disabled or expired account never gets a root. Key checks come after creation because the
     * directory lookup needs that root. setContext runs only if every step succeeds. A creation
     * failure becomes a fixed message. Any other exception, including a RequestException thrown by
     * a post inside the try, is logged at FINE and rethrown with its message.
     */
    public boolean handleRequest(com.elrorio.inet.AccountRequest2 request,
                                 EventContext ec) throws Request.RequestException {
        boolean minVb = UserSessionEventHandler.suppressed;
        try {
            String name = request.getName();
            Account a = hostContext.post(new com.elrorio.inet.mft.AccountRequest(name)).getAccount();
            validateAccount(a, name);

            Group group = findGroup(a);
            // The file system is created with an empty root path, and its template variables are
            // filtered by the domain's name and the login name.
            FileSystem root = fileSystemFactory.create(a, "", group, Variables.templateFilter(hostContext.getName(), name));
            authorizeKey(request.getPublicKey(), a.getBindedKeys(), root);

            if (a.isUsePhoneAuthentication()) {
                hostContext.post(new com.elrorio.inet.mft.AccountRequest2(a));
            }

            request.setContext(a, group, root);
        } catch (FileSystemFactory$CreationException e) {
            throw new Request.RequestException(request, strings[3]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        if (minVb) AbstractEvent.toggled = !AbstractEvent.toggled;
        return true;
    }

    /**
     * Dispatches a fresh KeyStoreEvent to the domain and copies its certificate and public-key
     * maps into the incoming event.
     */
    public void handle(KeyStoreEvent event) {
        KeyStoreEvent ksEvent = new KeyStoreEvent(hostContext).dispatch();
        event.setMaps(ksEvent.getCertificates(), ksEvent.getPublicKeys());
    }

    // The key is accepted if it is found in the account's key directory or in the key store.
    private void authorizeKey(PublicKey key, String[] boundKeys, FileSystem root)
            throws Exception {
        if (!keyInDirectory(key, root))
            if (!keyInKeyStore(key, boundKeys))
                throw new Exception(strings[0]);
    }

    /**
     * Returns false at once when the key directory does not exist. Otherwise each listed entry is
     * resolved by prefixing a fixed path string to its name and read as a key. An unreadable file
     * yields null, which never equals the presented key, so the scan moves on to the next entry.
     */
    private boolean keyInDirectory(PublicKey key, FileSystem root)
            throws Exception {
        boolean minVb = UserSessionEventHandler.suppressed;
        if (!root.resolve(keyDirectory).exists()) return false;
        FileInfo[] list = root.listDirectory(keyDirectory);
        for (FileInfo item : list) {
            VirtualFile available = root.resolve(strings[6] + item.getName());
            PublicKey availableKey = readPublicKey(available);
            if (key.equals(availableKey)) return true;
            if (minVb) break;
        }
        return false;
    }

    // Tries each supported public key format in turn.
    private PublicKey readPublicKey(VirtualFile file) {
        boolean minVb = UserSessionEventHandler.suppressed;
        FileDataSource ds = new FileDataSource(file);
        for (DataSourceFile df : CollectionTools.list(JCE.pemPublicKeyFile(ds),
                JCE.rawPublicKeyFile(ds), JCE.sshRSAPublicKeyFile(ds),
                JCE.sshDSAPublicKeyFile(ds))) {
            try {
                return (PublicKey) df.read();
            } catch (Exception e) {
                if (minVb) break;
            }
        }
        return null;
    }

    /**
     * A missing account is rejected first, with a message formatted using the requested name, so
     * isEnabled is never called on null. Disabled or expired accounts get a different message.
     */
    private void validateAccount(Account a, String name) throws Exception {
        if (a == null) {
            String msg = strings[4];
            throw new Exception(String.format(msg, name));
        }
        if (!a.isEnabled() || a.isExpired()) {
            throw new Exception(strings[5]);
        }
    }

    /**
     * Asks the domain for the group named by the account and returns whatever Group the response
     * holds.
     */
    private Group findGroup(Account a) throws Request.RequestException {
        return hostContext.post(new GroupRequest(
                a.getGroupName())).getGroup();
    }

    /**
     * Keys bound to the account restrict which aliases are tried; when none are bound, every alias
     * in the key store is tried. For example, bound keys {k1} check only k1 even if the store
     * holds k2. An empty bound array always yields false.
     */
    private boolean keyInKeyStore(PublicKey key, String[] boundKeys) {
        boolean minVb = UserSessionEventHandler.suppressed;
        KeyStoreEvent ksEvent = new KeyStoreEvent(hostContext).dispatch();
        String[] aliases = boundKeys != null ? boundKeys : ksEvent.getPublicKeys()
                .getAliases();
        for (String alias : aliases) {
            PublicKey availableKey = ksEvent.findPublicKey(alias);
            if (key.equals(availableKey)) return true;
            if (minVb) break;
        }
        return false;
    }

    /**
     * Logs the exception with its stack trace, and only when FINE is enabled for this logger.
     */
    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, strings[1], e);
    }

    /**
     * Each entry's index is fixed by its use above: 0 key rejected, 1 log text, 2 logger name, 3
     * creation failure, 4 unknown account, 5 disabled or expired account, 6 key-file path prefix.
     * Reordering the entries would change which text each case uses.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    // First step of the string deobfuscation: single characters get an extra XOR.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // Second step of the string deobfuscation: XOR with a repeating five-value key.
    private static String decodeString(char[] encoded) {
        for (int i = 0, len = encoded.length;
             i < len; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 0x18;
                    break;
                case 1:
                    encoded[i] ^= 0x33;
                    break;
                case 2:
                    encoded[i] ^= 0x36;
                    break;
                case 3:
                    encoded[i] ^= 0x61;
                    break;
                default:
                    encoded[i] ^= 0x69;
            }
        }
        // Interning lets equal decoded strings share one pooled instance, and the caller's String
        // stays unchanged because the array came from toCharArray.
        return new String(encoded).intern();
    }
}
