/*
 * Downloads mail from a POP or IMAP server, writes each message into messageDirectory under a name
 * built from its server-side id, and writes its attachments into a subdirectory of
 * attachmentsDirectory named by the same id. execute opens a connection through one of two
 * Iterator implementations, passes each EmailEntry to storeMessage, and asks the iterator to
 * delete the server copy when deleteMessages is set. Before saving, applyPGP checks a signature or
 * decrypts using key rings looked up from the configured key names, then rebuilds the message from
 * the decrypted text. Each saved attachment fires an ExternalFileDownloadEvent, and all settings
 * must be set through the setters before execute runs.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.EmailMessage;
import com.elrorio.inet.events.ImapStore;
import com.elrorio.inet.events.WrappedException;
import com.elrorio.inet.imap.ImapSslStore;
import com.elrorio.inet.mime.HeaderField;
import com.elrorio.inet.mime.MimeBodyPart;
import com.elrorio.inet.mime.MimeFilePart;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.c.PopException;
import com.elrorio.inet.c.PopStore;
import com.elrorio.inet.securepop.ProxyClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Workflow action configured through bean properties; FACTORY, PASSWORD, domain, splitMessageData,
 * the key-ring lookups and LOG_ACTION_DESCRIPTOR are inherited, not declared here.
 */
public class CheckEmailAction extends PGPEmailAction {

    /**
     * Built once at class load; POP and IMAP are the protocol values compared in
     * getMessageIterator, and PLAIN, SSL and START_TLS are the choices offered by the
     * connection-type descriptor.
     */
    private static final String DESCRIPTION = decodeString(xorChars(""));
    private static final String POP = decodeString(xorChars(""));
    private static final String IMAP = decodeString(xorChars(""));
    private static final String PLAIN = decodeString(xorChars(""));
    private static final String SSL = decodeString(xorChars(""));
    private static final String START_TLS = decodeString(xorChars(""));

    /**
     * Thirteen descriptors list the configurable properties; the protocol choice is limited to POP
     * or IMAP, the connection-type choice to PLAIN, SSL or START_TLS, and the shared log
     * descriptor comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
        new PropertyDescriptor(decodeString(xorChars("")), true),
        new PropertyDescriptor(decodeString(xorChars("")), false, new IntegerField(110, 1, 65535, 1)),
        new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(new String[] { POP, IMAP })),
        new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(new String[] { PLAIN, SSL, START_TLS })),
        new PropertyDescriptor(decodeString(xorChars("")), true),
        new PropertyDescriptor(decodeString(xorChars("")), true, new PasswordField()),
        new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(true)),
        new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(true)),
        new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
        new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
        new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(false)),
        new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
        LOG_ACTION_DESCRIPTOR
    };

    /**
     * Filled by the setters; protocol must equal POP or IMAP for execute to succeed, and
     * debugFile, when a valid string, names a log file.
     */
    private String hostname;
    private int port;
    private String protocol;
    private String connectionType;
    private String username;
    private String password;
    private String privateDecryptionKey;
    private String verificationKey;
    private String messageDirectory;
    private String attachmentsDirectory;
    private boolean deleteMessages;
    private String debugFile;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public String getMessageDirectory() {
        return messageDirectory;
    }

    public void setMessageDirectory(String messageDirectory) {
        this.messageDirectory = messageDirectory;
    }

    public String getAttachmentsDirectory() {
        return attachmentsDirectory;
    }

    public void setAttachmentsDirectory(String attachmentsDirectory) {
        this.attachmentsDirectory = attachmentsDirectory;
    }

    public boolean getDeleteMessages() {
        return deleteMessages;
    }

    public void setDeleteMessages(boolean deleteMessages) {
        this.deleteMessages = deleteMessages;
    }

    public String getDebugFile() {
        return debugFile;
    }

    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    @Override
    protected void execute() throws Exception {
        // Created before connecting so the connection's own protocol exchange can be logged; it is
        // null when no debug file is configured.
        PrintStream debugStream = createDebugStream();
        try {
            // Building the iterator opens the server connection; the hasNext call that returns
            // false disconnects it.
            for (Iterator i = getMessageIterator(debugStream); i.hasNext(); ) {
                storeMessage((EmailEntry) i.next());
                // Removal follows storeMessage, so a server copy is deleted only after
                // storeMessage returned without throwing; a message skipped because its file
                // already exists is still deleted.
                if (deleteMessages) {
                    i.remove();
                }
                // The loop ends after the current message when the shared
                // AbstractRemoteAction.controlFlag is set.
                if (AbstractRemoteAction.controlFlag) {
                    break;
                }
            }
        } finally {
            // Closing in finally releases the debug file even when fetching or storing throws.
            IOTools.close(debugStream);
        }
    }

    private PrintStream createDebugStream() throws IOException {
        // Opens the file in append mode, so output from successive runs accumulates in one file.
        return StringTools.isValidString(debugFile) ? new PrintStream(new FileOutputStream(debugFile, true)) : null;
    }

    private Iterator getMessageIterator(PrintStream debugStream) throws Exception {
        // A null or unknown protocol matches neither constant and reaches the
        // IllegalStateException, whose message ends with the rejected value.
        if (POP.equals(protocol)) {
            return new POPMessages(hostname, port, username, password, connectionType, debugStream);
        }
        if (IMAP.equals(protocol)) {
            return new IMAPMessages(hostname, port, username, password, connectionType, debugStream);
        }
        throw new IllegalStateException(encodedStrings[5] + protocol);
    }

    private void storeMessage(EmailEntry entry) throws Exception {
        // childFile rejects ids that would resolve outside messageDirectory before anything is
        // written.
        File file = childFile(messageDirectory, entry.id + encodedStrings[2]);
        // An existing file means an earlier run stored this message, so it is neither processed
        // again nor overwritten, and its attachments are not rewritten.
        if (file.exists()) {
            return;
        }
        // PGP handling comes before serialization, so the file on disk holds the verified or
        // decrypted form.
        EmailMessage message = applyPGP(entry.message);
        store(message.serialize(), file);
        Enumeration attachments = message.getAttachments();
        if (attachments.hasMoreElements()) {
            // The subdirectory is created only when the message has at least one attachment;
            // mkdirs also creates missing parents.
            File attachmentDirectory = childFile(attachmentsDirectory, entry.id);
            attachmentDirectory.mkdirs();
            storeAttachments(attachments, attachmentDirectory);
        }
    }

    /**
     * Resolves name inside base and requires the canonical parent of the result to equal the
     * canonical base, which rejects names with separators or parent references. Example: base
     * /mail with name ../x gives canonical parent /, not /mail, so an IOException is thrown; name
     * 17 gives parent /mail and the uncanonicalized File is returned.
     */
    private static File childFile(String base, String name) throws IOException {
        File file = new File(base, name);
        File parent = file.getCanonicalFile().getParentFile();
        if (parent == null || !parent.equals(new File(base, ".").getCanonicalFile())) {
            throw new IOException("Invalid message ID: " + name);
        }
        return file;
    }

    private EmailMessage applyPGP(EmailMessage message) throws Exception {
        // Signed and encrypted messages are recognized by a substring search in the content type,
        // which is case-sensitive.
        String contentType = message.getContentType2();
        if (messageSigned(contentType)) {
            verifyMessage(message);
            if (!AbstractRemoteAction.controlFlag) { return message;}
        }
        // Decryption yields a new EmailMessage; messages that match neither test pass through
        // unchanged.
        if (messageEncrypted(contentType)) {
            return decryptMessage(message);
        }
        return message;
    }

    private boolean messageSigned(String contentType) {
        return contentType.indexOf(encodedStrings[9]) != -1;
    }

    private boolean messageEncrypted(String contentType) {
        return contentType.indexOf(encodedStrings[4]) != -1;
    }

    private void storeAttachments(Enumeration attachments, File dir) throws Exception {

        while (attachments.hasMoreElements()) {
            // Each element is cast to MimeFilePart; an element of another type raises
            // ClassCastException and the remaining attachments are not stored.
            MimeFilePart part = (MimeFilePart) attachments.nextElement();
            File file = getAttachmentFile(dir, part.getFileName());
            store(part.getContent(), file);
            // Reports the final file name, the absolute directory path and the byte length of the
            // content just written.
            attachmentReceived(file.getName(), dir.getAbsolutePath(), part.getContent().length);
            if (AbstractRemoteAction.controlFlag) {break;}
        }
    }

    private File getAttachmentFile(File dir, String fileName) {
        // Only the last path element of the sender-supplied name is used, so the file stays inside dir
        return StringTools.isValidString(fileName) ? new File(dir, new File(fileName).getName()) : new File(dir, System.currentTimeMillis() + encodedStrings[3]);
    }

    /**
     * Writes the whole array in one call, replacing any existing file of that name; the stream is
     * closed even if the write fails.
     */
    private void store(byte[] content, File file) throws IOException {

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content);
        } finally {
            IOTools.close(out);
        }
    }

    private void attachmentReceived(String file, String dir, long size) {
        // Carries the inherited domain plus this action's hostname and port, so listeners can tell
        // which mailbox the file came from.
        new ExternalFileDownloadEvent(domain, hostname, port, file, dir, size, true).fire();
    }

    private void verifyMessage(EmailMessage message) throws Exception {
        // When the lookup yields null, no verification takes place and the message is kept as
        // received.
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        if (verificationKeys == null) {
            return;
        }
        // The first part is taken as the signed content, serialized with its headers, and the
        // second as the signature, taken from its decoded body; with fewer than two parts
        // nextElement throws NoSuchElementException.
        Enumeration parts = message.getParts();
        byte[] signedData = ((MimeBodyPart) parts.nextElement()).serialize();
        byte[] signature = ((MimeBodyPart) parts.nextElement()).decodeBody();
        // Any exception from the verifier propagates through applyPGP and storeMessage out of
        // execute, so the message is neither stored nor deleted.
        FACTORY.createVerifier(verificationKeys).process(signedData, signature);
    }

    private EmailMessage decryptMessage(EmailMessage message) throws Exception {
        // Without decryption keys the encrypted message is stored as received.
        PGPSecretKeyRing decryptionKeys = findDecryptionKeys(privateDecryptionKey);
        if (decryptionKeys == null) {
            return message;
        }
        // The verification ring, which may be null, is passed to the decrypter together with the
        // inherited PASSWORD.
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);
        byte[] data = getMessageData(message);
        // Decrypted bytes are turned back into text with the same character set name
        // getMessageData used to encode them.
        String serializedMessage = StringTools.decode(FACTORY.createDecrypter(decryptionKeys, PASSWORD, verificationKeys).decrypt(data), encodedStrings[1]);
        // Must run before createMessage: it clears the original parts and copies decrypted headers
        // onto message, and createMessage then takes its header block from that modified message.
        serializedMessage = replaceHeaders(message, serializedMessage);
        return createMessage(message, serializedMessage);
    }

    private byte[] getMessageData(EmailMessage message) throws Exception {
        // Returns the text of the first part whose content type starts with the expected prefix,
        // encoded to bytes; when no part matches, the decrypter receives an empty array.
        for (Enumeration parts = message.getParts(); parts.hasMoreElements(); ) {
            MimeBodyPart part = (MimeBodyPart) parts.nextElement();
            if (part.getContentType2().startsWith(encodedStrings[0])) {
                return StringTools.encode(part.getText(), encodedStrings[1]);
            }
            if (AbstractRemoteAction.controlFlag) {break;}
        }
        return new byte[0];
    }

    private String replaceHeaders(EmailMessage message, String serializedMessage) throws Exception {
        // Clearing the parts keeps the encrypted body out of the rebuilt message.
        message.clearParts();
        String[] parts = splitMessageData(serializedMessage);
        // When the decrypted text has its own first element, those headers are set on message and
        // only the second element is returned as the body.
        if (StringTools.isValidString(parts[0])) {
            setHeaders(message, parts[0]);
            return parts[1];
        }
        // Without that block the content type is set to a fixed value and the whole decrypted text
        // becomes the body.
        message.setContentType(encodedStrings[6]);
        return serializedMessage;
    }

    private void setHeaders(EmailMessage message, String serializedHeaders) throws Exception {
        // Lines that still have no name after joining every remaining line are dropped.
        String[] headers = serializedHeaders.split(encodedStrings[8]);
        for (int i = 0; i < headers.length; i++) {
            String header = headers[i];
            HeaderField field = new HeaderField(StringTools.encode(header, encodedStrings[1]));
            // Folded headers span several lines; join lines until the field is complete
            while (!field.hasName() && (++i < headers.length)) {
                header += headers[i];
                field = new HeaderField(StringTools.encode(header, encodedStrings[1]));
                if (AbstractRemoteAction.controlFlag) {break;}
            }
            if (field.hasName()) {
                message.setHeader(field);
            }
            if (AbstractRemoteAction.controlFlag) {break;}
        }
    }

    private EmailMessage createMessage(EmailMessage message, String serializedMessage) throws Exception {
        // Takes the first element from splitting the message as updated by replaceHeaders, joins
        // it to the decrypted body with a separator, and parses the result as a new EmailMessage.
        String[] parts = splitMessageData(message);
        serializedMessage = parts[0] + encodedStrings[7] + serializedMessage;
        return new EmailMessage(StringTools.encode(serializedMessage, encodedStrings[1]));
    }


    private static char[] xorChars(String input) {
        // A one-character array has that character XORed with '.' before decodeString runs; arrays
        // of any other length are returned unchanged.
        char[] array = input.toCharArray();
        if (array.length == 1) {
            array[0] ^= '.';
        }
        return array;
    }



    // Decodes an obfuscated string constant with a repeating five-character key
    private static String decodeString(char[] ch) {
        // Each character is XORed with one of five key values chosen by its position modulo 5, so
        // position 7 uses the third value and position 10 the first; the initial key is replaced
        // before every use.
        int len = ch.length;
        char key = '.';
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 46;
                    break;
            }
            ch[i] ^= key;
        }
        // Interning makes equal results share one instance.
        return new String(ch).intern();
    }

    /**
     * Filled by the static block that follows, which refers to this field and so has to stay after
     * its declaration.
     */
    private static final String[] encodedStrings = new String[10];

    static {
        encodedStrings[0] = decodeString(xorChars(""));
        encodedStrings[1] = decodeString(xorChars(""));
        encodedStrings[2] = decodeString(xorChars(""));
        encodedStrings[3] = decodeString(xorChars(""));
        encodedStrings[4] = decodeString(xorChars(""));
        encodedStrings[5] = decodeString(xorChars(""));
        encodedStrings[6] = decodeString(xorChars(""));
        encodedStrings[7] = decodeString(xorChars(""));
        encodedStrings[8] = decodeString(xorChars(""));
        encodedStrings[9] = decodeString(xorChars(""));
    }

    /**
     * Pairs a server-side id, used for file and directory names, with the fetched message.
     */
    private static class EmailEntry {
        public final String id;
        public final EmailMessage message;

        public EmailEntry(String id, EmailMessage message) {
            this.id = id;
            this.message = message;
        }
    }

    /**
     * Iterates the ids from searchAllIds and fetches each message in next; index starts at -1 so
     * the first next reads ids[0]. Example: with ids {4, 7}, next returns messages 4 and 7, then
     * hasNext finds 2 < 2 false and disconnects.
     */
    private static class IMAPMessages implements Iterator {

        private final ImapStore store;
        private final int[] ids;
        private int index;

        public IMAPMessages(String host, int port, String username, String password, String connectionType, PrintStream debugStream) throws WrappedException {
            store = getStore(host, port, username, password, connectionType);
            // Logging is enabled only when a stream is supplied.
            if (debugStream != null) {
                store.setDebug(true);
                store.setLog(debugStream);
            }
            // Connecting in the constructor makes connection failures surface from
            // getMessageIterator as WrappedException before any message is read.
            store.connect();
            ids = getMessageIDs();
            index = -1;
        }

        /**
         * Iterator methods cannot throw checked exceptions, so WrappedException is wrapped in
         * RuntimeException here, in hasNext and in next.
         */
        public void remove() {
            try {
                store.deleteMessage(index);
            } catch (WrappedException e) {
                throw new RuntimeException(e);
            }
        }

        public boolean hasNext() {
            try {
                boolean hasNext = ids.length > 0 && index + 1 < ids.length;
                if (!hasNext) {
                    store.disconnect();
                }
                return hasNext;
            } catch (WrappedException e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            ++index;
            try {
                int id = ids[index];
                return new EmailEntry(Integer.toString(id), store.fetchData(id));
            } catch (WrappedException e) {
                throw new RuntimeException(e);
            }
        }

        private ImapStore getStore(String host, int port, String username, String password, String connectionType) {
            // Inside this class encodedStrings names the nested two-element array, shadowing the
            // outer one; a type equal to its first entry gets a plain ImapStore, any other value
            // an ImapSslStore with proxy type 0 when it equals the second entry and 1 otherwise.
            if (encodedStrings[0].equals(connectionType)) {
                ImapStore store = new ImapStore(host, username, password);
                store.setPort(port);
                return store;
            }
            ImapSslStore store = new ImapSslStore(host, username, password);
            store.setProxyType(encodedStrings[1].equals(connectionType) ? 0 : 1);
            store.setPort(port);
            return store;
        }

        private int[] getMessageIDs() throws WrappedException {
            int[] ids = store.searchAllIds();
            // A null search result becomes an empty array, so the first hasNext returns false and
            // disconnects.
            return ids != null ? ids : new int[0];
        }

        /**
         * Uses this class's own key values, so its strings must be decoded by this class's pair of
         * helpers.
         */
        private static char[] prepareChars(String input) {
            char[] array = input.toCharArray();
            if (array.length == 1) {
                array[0] ^= 'U';
            }
            return array;
        }

        private static String decodeString(char[] ch) {
            int len = ch.length;
            char key = 'U';
            for (int i = 0; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 96;
                        break;
                    case 3:
                        key = 78;
                        break;
                    default:
                        key = 85;
                        break;
                }
                ch[i] ^= key;
            }
            return new String(ch).intern();
        }

        private static final String[] encodedStrings = new String[2];

        static {
            encodedStrings[0] = decodeString(prepareChars(""));
            encodedStrings[1] = decodeString(prepareChars(""));
        }
    }

    /**
     * Walks POP message numbers 1 through count: index starts at 0 and next increments before
     * retrieving, so with count 3 next reads 1, 2 and 3, then hasNext finds 3 < 3 false and
     * disconnects. The server's unique id names the stored files.
     */
    private static class POPMessages implements Iterator {

        private final PopStore store;
        private final int count;
        private int index;

        public POPMessages(String host, int port, String username, String password, String connectionType, PrintStream debugStream) throws PopException {
            store = createImpl(host, port, username, password, connectionType);
            if (debugStream != null) {
                store.setLogging(true);
                store.setDebugStream(debugStream);
            }
            store.connect();
            // Read once after connecting, so messages arriving later are not seen in this run.
            count = store.getMessageCount();
            index = 0;
        }

        /**
         * Deletes the message number last returned by next, since next stores it in index.
         */
        public void remove() {
            try {
                store.delete(index);
            } catch (PopException e) {
                throw new RuntimeException(e);
            }
        }

        public boolean hasNext() {
            try {
                boolean hasNext = count > 0 && index < count;
                if (!hasNext) {
                    store.disconnect();
                }
                return hasNext;
            } catch (PopException e) {
                throw new RuntimeException(e);
            }
        }

        public Object next() {
            ++index;
            try {
                // The unique id and the message are both requested with the same 1-based number.
                return new EmailEntry(store.getUniqueId(index), store.retrieve(index));
            } catch (PopException e) {
                throw new RuntimeException(e);
            }
        }

        private PopStore createImpl(String host, int port, String username, String password, String connectionType) {
            // Same choice as IMAPMessages.getStore with this class's nested strings: the first
            // entry gives a plain PopStore, anything else a ProxyClient with mode 0 for the second
            // entry and 1 otherwise.
            if (encodedStrings[0].equals(connectionType)) {
                PopStore store = new PopStore(host, username, password);
                store.setPort(port);
                return store;
            }
            ProxyClient store = new ProxyClient(host, username, password);
            store.setMode(encodedStrings[1].equals(connectionType) ? 0 : 1);
            store.setPort(port);
            return store;
        }

        private static char[] prepareChars(String input) {
            char[] array = input.toCharArray();
            if (array.length == 1) {
                array[0] ^= '\r';
            }
            return array;
        }

        private static String decodeString(char[] ch) {
            int len = ch.length;
            char key = '\r';
            for (int i = 0; i < len; i++) {
                switch (i % 5) {
                    case 0:
                        key = 66;
                        break;
                    case 1:
                        key = 33;
                        break;
                    case 2:
                        key = 83;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 13;
                        break;
                }
                ch[i] ^= key;
            }
            return new String(ch).intern();
        }

        /**
         * Shadows the outer encodedStrings for all code inside POPMessages.
         */
        private static final String[] encodedStrings = new String[2];

        static {
            encodedStrings[0] = decodeString(prepareChars(""));
            encodedStrings[1] = decodeString(prepareChars(""));
        }
    }
}
