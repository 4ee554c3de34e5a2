package com.elrorio.inet;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.session.ConnectionManager;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

/**
 * This class is a &lt;b&gt;ProtocolClientV3&lt;/b&gt; implementation of
 * a &lt;b&gt;RemoteFileSystem&lt;/b&gt;.
 *
 */
public class ProtocolClientV3
    extends RemoteFileSystem {

    /** The version of this protocol interpretation module. */
    public static final int PROTOCOL_VERSION = 3;

    public static boolean toggled;

    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * Construct a &lt;b&gt;ProtocolClientV3&lt;/b&gt; using the specified &lt;b&gt;Connection&lt;/b&gt;.
     * @param connection the &lt;b&gt;Connection&lt;/b&gt; to use.
     * @throws IOException if anything goes wrong while attempting to initialize
     * the &lt;b&gt;ProtocolClientV3&lt;/b&gt;.
     */
    public ProtocolClientV3(Connection connection, ConnectionManager manager)
        throws IOException {
        super(PROTOCOL_VERSION, connection, manager);
        registerHandlers();
        handshake();
    }

    /**
     * Construct a &lt;b&gt;ProtocolClientV3&lt;/b&gt; using the specified &lt;b&gt;Connection&lt;/b&gt;.
     * @param connection the &lt;b&gt;Connection&lt;/b&gt; to use.
     * @throws IOException if anything goes wrong while attempting to initialize
     * the &lt;b&gt;ProtocolClientV3&lt;/b&gt;.
     */
    protected ProtocolClientV3(int version, Connection connection, ConnectionManager manager)
        throws IOException {
        super(version, connection, manager);
    }

    /** @see RemoteFileSystem#registerHandlers */
    @Override
    protected void registerHandlers() {
        super.registerHandlers();
        registerHandler(101, LocalizedMessage2.class);
    }

    /** @see RemoteFileSystem#getFile */
    @Override
    public FileEntry2 getFile(String path) {
        Assert.notNull(path);
        return new StringProperty(path, this);
    }

    /** @see RemoteFileSystem#getChild */
    @Override
    public FileEntry2 getChild(FileEntry2 file, String name) {
        Assert.notNull(file);
        Assert.notNull(name);
        Assert.isTrue(file instanceof StringProperty, strings[1]);

        return new StringProperty((StringProperty) file, name, this);
    }

    /** @see RemoteFileSystem#getChildFileWithAttrs */
    @Override
    public FileEntry2 getChildFileWithAttrs(FileEntry2 file, String name, ProfileData descriptor) {
        boolean toggled_org = toggled;
        Assert.notNull(file);
        Assert.notNull(name);
        Assert.isTrue(file instanceof StringProperty, strings[1]);
        StringProperty result = new StringProperty((StringProperty) file, name, descriptor, this);
        if (AbstractEvent.toggled) {
            toggled = !toggled_org;
        }
        return result;
    }

    public String getProperty(String name) throws MessagingException {
        boolean toggled_org = toggled;
        PathMessage3 namePathMsg = new PathMessage3(name);

        // Exchange Messages
        ProtocolMessage reply = sendRequest(namePathMsg);
        checkError(namePathMsg, reply);

        if (!(reply instanceof NameListMessage)) {
            throw new MessagePairException(strings[0], namePathMsg, reply);
        }
        var names = ((NameListMessage) reply).getNames();
        if (names.length == 0) {
            throw new MessagePairException(strings[2], namePathMsg, reply);
        }
        String result = names[0].decode(getEncoding());
        if (toggled_org) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return result;
    }

    public void setProperty(String oldPath, String newPath) throws MessagingException {
        SymlinkMessage renameMsg = new SymlinkMessage(oldPath, newPath);

        sendAndCheck(renameMsg);
    }

    /** Throw a local exception if the primary response has a non-success status */
    @Override
    protected void checkError(ProtocolMessage request, ProtocolMessage response)
        throws MessagePairException {
        if (response instanceof LocalizedMessage2) {
            LocalizedMessage2 status = (LocalizedMessage2) response;
            throw new MessagePairException(status.getMessage(), request, response);
        }
    }

    /** Throw a local exception if the secondary response has a non-success status */
    @Override
    protected void checkResponse(ProtocolMessage request, ProtocolMessage response)
        throws MessagePairException {
        if (!(response instanceof LocalizedMessage2)) {
            throw new MessagePairException(strings[0], request, response);
        }

        LocalizedMessage2 status = (LocalizedMessage2) response;

        if (status.getCode() != 0) {
            throw new MessagePairException(status.getMessage(), request, response);
        }
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        char[] result = chars;
        if (chars.length == 1) {
            result[0] ^= 0x79; // 121
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key = switch (i % 5) {
                case 0 -> 0x79; // 121
                case 1 -> 76;   // 0x4c
                case 2 -> 46;   // 0x2e
                case 3 -> 44;   // 0x2c
                default -> 0x79; // 121
            };
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
