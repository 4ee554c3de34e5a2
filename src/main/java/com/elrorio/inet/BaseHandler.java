/*
 * Base class for command handlers that reads per-session state (account, group, file system,
 * locale, admin flag, active transfer) from an EventContext under fixed static keys. It sends
 * replies through ErrorReply, and takes their text from a resource bundle chosen by the session
 * locale, with numeric reply codes used as bundle keys. Two access checks throw SecurityException
 * for secured files, under different conditions for reading and writing. Some keys are assigned in
 * field initializers and the rest in the static block.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.AttributeStore;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.ErrorReply;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Command handlers should be extended from this class.
 *
 */
public abstract class BaseHandler {


    /**
     * The key to retrieve the store that codecs are added to.
     */
    protected static final String CONTEXT_CONNECTION;
    protected static final String CONTEXT_SESSION_ID;
    /**
     * The key to retrive account.
     */
    protected static final String CONTEXT_ACCOUNT;
    /**
     * The key to retrive group.
     */
    protected static final String CONTEXT_GROUP;
    /**
     * The key to retrieve file system.
     */
    protected static final String CONTEXT_FILE_SYSTEM = decodeString(decodeChars(""));
    protected static final String CONTEXT_PROGRESS_KEY;
    /**
     * The key to retrieve locale.
     */
    protected static final String CONTEXT_LOCALE;
    /**
     * The key to retrieve admin flag.
     */
    protected static final String CONTEXT_ADMIN_FLAG = decodeString(decodeChars(""));
    /**
     * The key to retrieve active transfer task.
     */
    protected static final String CONTEXT_TRANSFER;
    /**
     * The name of the message resource bundle.
     */
    protected static final String RESOURCE_BUNDLE;

    /**
     * Each codec is added to the AttributeStore held under CONTEXT_CONNECTION, in array order;
     * with an empty array a missing store is never touched, otherwise a null store throws
     * NullPointerException on the first add.
     */
    protected void addAttributes(EventContext context, CommandCodec[] attrs) {
        AttributeStore store = (AttributeStore) context.getAttribute(CONTEXT_CONNECTION);
        for (int i = 0; i < attrs.length; i++)
            store.addCodec(attrs[i]);
    }

    protected String getMessage(EventContext context, String name) {
        // A missing locale attribute passes null to ResourceBundle.getBundle, which throws
        // NullPointerException, and getString throws MissingResourceException for an absent key.
        Locale locale = (Locale) context.getAttribute(CONTEXT_LOCALE);
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
        return bundle.getString(name);
    }

    protected String getMessage(EventContext context, int code) {
        // Numeric codes double as bundle keys, e.g. code 550 looks up the key "550".
        return getMessage(context, Integer.toString(code));
    }

    protected void sendMessage(EventContext context, int code) {
        // The localized text from the bundle becomes the reply text for the same code.
        String title = getMessage(context, code);
        sendText(context, code, title);
    }

    protected void sendText(EventContext context, int code, String message) {
        // The context is cast, so this works only when the EventContext is a ClientSessionContext.
        new ErrorReply((ClientSessionContext) context, code, message).dispatch();
    }

    protected Account getAccount(EventContext context) throws ProtocolFailureException {
        Account account = (Account) context.getAttribute(CONTEXT_ACCOUNT);
        // Absence is reported as ProtocolFailureException, whereas getGroup returns null for a
        // missing group.
        if (account == null)
            throw new ProtocolFailureException();
        return account;
    }

    protected Group getGroup(EventContext context) {
        return (Group) context.getAttribute(CONTEXT_GROUP);
    }

    protected FileSystem getFileSystem(EventContext context) throws ProtocolFailureException {
        // Like getAccount, a missing file system raises ProtocolFailureException instead of
        // returning null.
        FileSystem fileSystem = (FileSystem) context.getAttribute(CONTEXT_FILE_SYSTEM);
        if (fileSystem == null)
            throw new ProtocolFailureException();
        return fileSystem;
    }

    protected boolean isAdmin(final EventContext context) {
        Boolean value = (Boolean) context.getAttribute(CONTEXT_ADMIN_FLAG);
        // A missing flag counts as not admin.
        return value != null && value.booleanValue();
    }

    protected StreamTransferTask newSession(ClientSessionContext context) throws HandleException {
        // Runs ResultEvent3 synchronously through execute and hands back the StreamTransferTask it
        // produced.
        return new ResultEvent3(context, true).execute().getResult();
    }

    protected void closeSession(ClientSessionContext context) {
        new SimpleActionEvent(context).dispatch();
    }

    /**
     * Throws an exception in case of attempt to access protected data.
     */
    protected void checkRead(ClientSessionContext context, VirtualFile file) {
        // Secured files can be read only by admins.
        if (file.isSecured() && !isAdmin(context)) {
            throw new SecurityException();
        }
    }

    /**
     * Throws an exception if protected data is accessed over a socket connection.
     */
    protected void checkWrite(ClientSessionContext context, VirtualFile file) {
        // The admin flag plays no part here: a secured file is refused on any SocketConnection,
        // even for an admin.
        if (file.isSecured() && context.getConnection() instanceof SocketConnection) {
            throw new SecurityException();
        }
    }

    /**
     * Waits for the active transfer task, if any, to finish.
     */
    protected void waitForTransfer(EventContext context) {
        StreamTransferTask transfer = (StreamTransferTask) context.getAttribute(CONTEXT_TRANSFER);
        // Returns at once when no transfer is recorded; otherwise blocks the calling thread until
        // the task is done.
        if (transfer != null)
            transfer.waitUntilDone();
    }

    static {
        // Static initializers run in textual order, so CONTEXT_FILE_SYSTEM and CONTEXT_ADMIN_FLAG
        // are already set by their field initializers before this block assigns the rest.
        CONTEXT_GROUP = decodeString(decodeChars(""));
        CONTEXT_SESSION_ID = decodeString(decodeChars(""));
        CONTEXT_ACCOUNT = decodeString(decodeChars(""));
        CONTEXT_PROGRESS_KEY = decodeString(decodeChars(""));
        RESOURCE_BUNDLE = decodeString(decodeChars(""));
        CONTEXT_LOCALE = decodeString(decodeChars(""));
        CONTEXT_TRANSFER = decodeString(decodeChars(""));
        CONTEXT_CONNECTION = decodeString(decodeChars(""));
    }

    /**
     * Only a one-character input is changed, by XOR with 108; other lengths pass through.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 108);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, e.g. index 3 uses key 48;
        // the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 113 : i % 5 == 1 ? 85 : i % 5 == 2 ? 121 : i % 5 == 3 ? 48 : 108));
        }
        return new String(chars).intern();
    }
}
