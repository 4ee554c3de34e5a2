/*
 * Handles resource-creation requests that carry an FTP descriptor. It builds one of three remote
 * file system kinds, chosen by the descriptor's connection type, connects it and attaches it to
 * the request as a FileTransferResource. For the two SSL kinds, a descriptor key makes the factory
 * dispatch a KeyPairEvent through the same event context and load the returned private key and
 * certificates into a fresh keystore. Transfer logging goes to a temp file in the descriptor's log
 * directory or is discarded. On any failure the log stream is closed and the error is recorded on
 * the request.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.EventListenerRegistry;
import com.elrorio.FtpSession;
import com.elrorio.ImplicitSslFtpTransfer;
import com.elrorio.RemoteFileSystem;
import com.elrorio.SessionException;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyStoreTools;
import com.elrorio.util.keystore.KeyStoreTools.OperationException;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpResourceFactory implements CreateResourceRequest$Handler {

    private final EventContext context;
    private final Logger logger;

    public FtpResourceFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        logger = Logger.getLogger(strings[5]);

        // Registers this instance in the context as the handler for CreateResourceRequest;
        // requests reach it only after this call.
        this.context.bind(CreateResourceRequest.class, this);
    }

    @Override
    public void handle(CreateResourceRequest request) {
        ResourceDescriptor descriptor = request.getDescriptor();
        // Requests with other descriptor kinds, including a null descriptor, are left untouched,
        // with neither resource nor error set.
        if (!(descriptor instanceof FtpResourceDescriptor))
            return;

        RemoteFileSystem transfer = null;
        try {
            transfer = getFileTransfer((FtpResourceDescriptor) descriptor);
            transfer.connect();
            request.setResource(new FileTransferResource(descriptor, transfer));
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            // If getFileTransfer threw, transfer is still null here, and closeLogging returns
            // without doing anything.
            closeLogging(transfer);
            request.setError(new CreateResourceRequest$CreationException(e));
        }
    }

    private RemoteFileSystem getFileTransfer(FtpResourceDescriptor descriptor) throws Exception {
        // Only when this mode is 0 does a matched branch configure and return its transfer.
        int directoryCheckMode = ReverseProxyUpdatedEvent.directoryCheckMode;
        String connectionType = descriptor.getConnectionType();
        RemoteFileSystem transfer;
        // The connection type is passed to equals as the argument, so a null type matches no
        // branch and reaches the exception, whose message then ends in "null".
        if (strings[2].equals(connectionType)) {
            transfer = createRegularTransfer(descriptor);
            if (directoryCheckMode == 0) {
                // The descriptor's timeout is narrowed by a cast to int before it reaches the
                // transfer.
                transfer.setTimeout((int) descriptor.getTimeout());
                setupLogging(transfer, descriptor);
                return transfer;
            }
        }
        if (strings[4].equals(connectionType)) {
            transfer = createExplicitSslTransfer(descriptor);
            if (directoryCheckMode == 0) {
                transfer.setTimeout((int) descriptor.getTimeout());
                setupLogging(transfer, descriptor);
                return transfer;
            }
        }
        if (strings[1].equals(connectionType)) {
            transfer = createImplicitSslTransfer(descriptor);
            if (directoryCheckMode == 0) {
                transfer.setTimeout((int) descriptor.getTimeout());
                setupLogging(transfer, descriptor);
                return transfer;
            }
        }
        // Thrown when no connection type matched, or when the mode read above is not 0.
        throw new SessionException(strings[3] + connectionType);
    }

    private RemoteFileSystem createImplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        ImplicitSslFtpTransfer transfer = new ImplicitSslFtpTransfer(descriptor.getHost(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPort());
        // A key store is set only for a valid key string; otherwise the session is built without
        // one.
        if (StringTools.isValidString(descriptor.getKey()))
            transfer.setKeyStore(getKeyStore(descriptor.getKey()), "");
        return transfer;
    }

    private RemoteFileSystem createExplicitSslTransfer(FtpResourceDescriptor descriptor) throws Exception {
        FtpSession session = new FtpSession(descriptor.getHost(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPort());
        if (StringTools.isValidString(descriptor.getKey()))
            session.setKeyStore(getKeyStore(descriptor.getKey()), "");
        return session;
    }

    private RemoteFileSystem createRegularTransfer(FtpResourceDescriptor descriptor) {
        return new EventListenerRegistry(descriptor.getHost(),
                descriptor.getUsername(),
                descriptor.getPassword(),
                descriptor.getPort());
    }

    /**
     * The keystore holds one entry whose alias is the key name itself and whose password is empty.
     */
    private KeyStore getKeyStore(String key) throws HandleException, KeyStoreException, OperationException {
        // Dispatching the event through this factory's context makes a handler fill in the private
        // key and certificate chain for the key name.
        KeyPairEvent event = new KeyPairEvent(context, key).dispatch();
        KeyStore sslKeyStore = KeyStoreTools.create(strings[0], "", null);
        sslKeyStore.setKeyEntry(key, event.getPrivateKey(), new char[]{}, event.getCertificates());
        return sslKeyStore;
    }

    /**
     * Synchronized, so concurrent handle calls on one factory create their log directories and
     * temp files one at a time.
     */
    private synchronized void setupLogging(RemoteFileSystem transfer, FtpResourceDescriptor descriptor) {
        String logDirectory = descriptor.getLogDirectory();
        if (!StringTools.isValidString(logDirectory)) {
            // Without a log directory, output is discarded and debug is switched off.
            transfer.setLogStream(new PrintStream(new NullOutputStream()));
            transfer.setDebug(false);
        } else {
            try {
                File directory = createDirectory(logDirectory);
                // The host is joined with "" so that a null host becomes the prefix "null".
                // createTempFile rejects a prefix shorter than three characters, and that error is
                // caught below.
                File tempFile = File.createTempFile(descriptor.getHost() + "", strings[10], directory);
                transfer.setLogStream(new PrintStream(new FileOutputStream(tempFile)));
                transfer.setDebug(true);
            } catch (Throwable e) {
                // The error is logged and creation goes on, leaving the transfer's log stream and
                // debug flag as they were.
                logger.log(Level.WARNING, strings[9], e);
            }
        }
    }

    private void closeLogging(RemoteFileSystem transfer) {
        if (null == transfer || null == transfer.getLogStream())
            return;
        IOTools.close(transfer.getLogStream());
    }

    private File createDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            // Accepting exists() after a failed mkdirs covers the directory having been created by
            // someone else in between.
            Assert.isTrue(directory.mkdirs() || directory.exists(), strings[7]);
            // When the mode is 0, a newly created directory is returned without the isDirectory
            // check.
            if (ReverseProxyUpdatedEvent.directoryCheckMode == 0)
                return directory;
        }
        // An existing path must be a directory; a plain file fails this assertion.
        Assert.isTrue(directory.isDirectory(), strings[8]);
        return directory;
    }

    /**
     * Only a one-character string gets an extra XOR of its single char before decodeString; longer
     * or empty arrays pass through unchanged.
     */
    private static char[] initChars(String s) {
        char[] arrayChars = s.toCharArray();
        if (arrayChars.length == 1)
            arrayChars[0] = (char) (arrayChars[0] ^ 42);
        return arrayChars;
    }

    /**
     * Each char is XORed in place with one of five values cycled by index mod 5; the default
     * branch cannot be reached.
     */
    private static String decodeString(char[] decrStr) {
        for (int i = 0; i < decrStr.length; i++) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = 123;
                    break;
                }
                case 1: {
                    c = 99;
                    break;
                }
                case 2: {
                    c = 127;
                    break;
                }
                case 3: {
                    c = 83;
                    break;
                }
                case 4: {
                    c = 42;
                    break;
                }
                default:
                    c = 0;
            }
            decrStr[i] = (char) (decrStr[i] ^ c);
        }
        // Interning makes every table entry the canonical instance of its text.
        return new String(decrStr).intern();
    }

    /**
     * Filled once at class initialization. Index 0 is the keystore type, 1, 2 and 4 the connection
     * types, 3 the error prefix, 5 the logger name, 6 and 9 warnings, 7 and 8 assertion messages,
     * and 10 the temp file suffix.
     */
    private static final String[] strings;

    static {
        String[] strA = new String[11];
        strA[9] = decodeString(initChars(""));
        strA[5] = decodeString(initChars(""));
        strA[1] = decodeString(initChars(""));
        strA[6] = decodeString(initChars(""));
        strA[3] = decodeString(initChars(""));
        strA[0] = decodeString(initChars(""));
        strA[7] = decodeString(initChars(""));
        strA[4] = decodeString(initChars(""));
        strA[8] = decodeString(initChars(""));
        strA[10] = decodeString(initChars(""));
        strA[2] = decodeString(initChars(""));
        // All eleven slots are filled before the array is published to the static field.
        strings = strA;
    }
}
