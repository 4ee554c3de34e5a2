/*
 * Client for protocol revision 4 built on ProtocolClientV3. The public constructor passes
 * DEFAULT_VERSION, registers message handlers and then runs the handshake, in that order; the
 * protected one does neither step. File entries are AttributedFile objects tied to this client.
 * Attribute queries wrap their argument and the createFlags() mask in a request for getAttributes.
 * Updates and opens cast the ProfileData to Header and go through sendAndCheck or openHandle.
 */
package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.session.ConnectionManager;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class ProtocolFactory extends ProtocolClientV3 {

    /**
     * Revision that the public constructor hands to the superclass.
     */
    public static final int DEFAULT_VERSION = 4;
    /**
     * Shared static counter with no synchronisation. getChild increases it only while
     * AbstractEvent.toggled is set, and a non-zero value makes getChildFileWithAttrs flip that
     * toggle.
     */
    public static int instanceCount;

    public ProtocolFactory(Connection connection, ConnectionManager connectionManager) throws IOException {
        super(DEFAULT_VERSION, connection, connectionManager);
        registerHandlers();
        handshake();
    }

    /**
     * Skips handler registration and the handshake, leaving both to the caller.
     */
    protected ProtocolFactory(int protocolRevision, Connection connection, ConnectionManager connectionManager) throws IOException {
        super(protocolRevision, connection, connectionManager);
    }

    /**
     * Keeps the superclass registrations and then adds three message classes under codes 105, 104
     * and 101.
     */
    @Override
    protected void registerHandlers() {
        super.registerHandlers();

        registerHandler(105, SequencedPacket.class);
        registerHandler(104, ItemListMessage.class);
        registerHandler(101, LocalizedMessage2.class);
    }

    @Override
    public FileEntry2 getFile(String sock) {
        Assert.notNull(sock);
        return new AttributedFile(sock, this);
    }

    @Override
    public FileEntry2 getChild(FileEntry2 entry, String sock) {
        Assert.notNull(entry);
        Assert.notNull(sock);
        // Only AttributedFile parents are accepted; any other FileEntry2 fails the assertion with
        // message strings[0].
        Assert.isTrue(entry instanceof AttributedFile, strings[0]);
        FileEntry2 result = new AttributedFile((AttributedFile) entry, sock, this);
        if (AbstractEvent.toggled) {
            instanceCount++;
        }
        return result;
    }

    @Override
    public FileEntry2 getChildFileWithAttrs(FileEntry2 entry, String sock, ProfileData pf) {
        // The counter is read before the entry is built. So the toggle flips whenever an earlier
        // getChild call has counted, regardless of this call.
        int count = instanceCount;
        Assert.notNull(entry);
        Assert.notNull(sock);
        Assert.isTrue(entry instanceof AttributedFile, strings[0]);
        // pf must be a Header because that is the type AttributedFile takes; otherwise the
        // assertion fails with strings[1].
        Assert.isTrue(pf instanceof Header, strings[1]);
        FileEntry2 result = new AttributedFile((AttributedFile) entry, sock, (Header) pf, this);
        if (count != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return result;
    }

    @Override
    public void setFileAttrs(String destName, ProfileData pf) throws MessagingException {
        // Casting to Header throws ClassCastException for any other ProfileData; updateAttrs,
        // setAttrsByHandle and openFile cast the same way.
        sendAndCheck(new PathEntry2(destName, (Header) pf));
    }

    @Override
    public ProfileData getFileAttributes(String changePathMessage) throws MessagingException {
        // Path lookup: the path text and a fresh flag mask travel in a FlaggedStringPacket, and
        // getAttributes performs the exchange.
        FlaggedStringPacket message = new FlaggedStringPacket(changePathMessage, createFlags());
        return getAttributes(message);

    }

    /**
     * Builds a new ExtendedFlags on each call with the same four setters applied. Path, link and
     * handle lookups therefore all send an identical mask.
     */
    protected ExtendedFlags createFlags() {
        ExtendedFlags flags = new ExtendedFlags();
        flags.setArchived();
        flags.setEncrypted2();
        flags.setArchive();
        flags.setHidden();
        return flags;
    }

    @Override
    public ProfileData getLinkAttrs(String attributes) throws MessagingException {
        // Link lookup: same as the path lookup but wrapped in a FlaggedFileRecord.
        FlaggedFileRecord message = new FlaggedFileRecord(attributes, createFlags());
        return getAttributes(message);
    }

    @Override
    public ProfileData getAttrsByHandle(byte[] packet) throws MessagingException {
        // Handle lookup: the raw handle bytes and the mask go in a FlaggedMessage.
        FlaggedMessage message = new FlaggedMessage(packet, createFlags());
        return getAttributes(message);
    }

    @Override
    public void updateAttrs(String iResource, ProfileData pf) throws MessagingException {
        sendAndCheck(new SerializedEntry(iResource, (Header) pf));
    }

    @Override
    public void setAttrsByHandle(byte[] iResource, ProfileData pf) throws MessagingException {
        sendAndCheck(new FileHandleMessage(iResource, (Header) pf));
    }

    @Override
    public byte[] openFile(String intervalString, Node packet, Field2 type, ProfileData pf) throws MessagingException {
        // Packs the path, the Node and Field2 arguments and the Header into FileRecord3.
        // openHandle returns the handle as bytes, the same type that getAttrsByHandle and
        // setAttrsByHandle take.
        FileRecord3 message = new FileRecord3(intervalString, packet, type, (Header) pf);
        return openHandle(message);
    }


    /**
     * Assertion messages used by getChild and getChildFileWithAttrs, built at class load through
     * decodeChars and then decodeString.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Only a one-character literal is changed here, by XOR with 98.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int b = 98;
            chars[0] ^= b;
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, cycling 13, 98, 113, 50, 98. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 13;
                    break;
                case 1:
                    b = 98;
                    break;
                case 2:
                    b = 113;
                    break;
                case 3:
                    b = 50;
                    break;
                default:
                    b = 98;
            }
            chars[i] ^= b;
        }
        return new String(chars).intern();
    }
}
