/*
 * A request/response client for a remote file protocol running over a Connection. sendRequest
 * writes one message with MessageWriter and reads one reply with MessageReader in the current
 * encoding, holding the instance lock so each request is paired with its reply. The public
 * constructor registers the reply types, then performs a version handshake and stores the server's
 * extensions. File operations build a request message, send it, and check the reply's class and
 * status code through the check helpers. A mismatch raises a MessagePairException that carries
 * both messages. The client also acts as a FileSystem, creating RemoteFile2 entries bound to
 * itself.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.FileReadRequest;
import com.elrorio.inet.ProfileData;
import com.elrorio.inet.HandleMessage2;
import com.elrorio.inet.FileRecord2;
import com.elrorio.inet.FileNameMessage;
import com.elrorio.inet.PathItem;
import com.elrorio.inet.PathEntry;
import com.elrorio.inet.KeyMaterial2;
import com.elrorio.inet.AttributesMessage;
import com.elrorio.inet.PathMessage2;
import com.elrorio.inet.PathMessage;
import com.elrorio.inet.OpaqueHandleMessage;
import com.elrorio.inet.CodeMessage;
import com.elrorio.inet.DataMessage2;
import com.elrorio.inet.HandleMessage;
import com.elrorio.inet.FileReadPacket;
import com.elrorio.inet.HandlePacket;
import com.elrorio.inet.FileHandleMessage;
import com.elrorio.inet.ExtensionsMessage;
import com.elrorio.inet.PathRequest;
import com.elrorio.inet.PathEntry2;
import com.elrorio.inet.NameListMessage;
import com.elrorio.inet.FileRecord3;
import com.elrorio.inet.VersionMessage;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FileSystem;
import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProtocolClient implements FileSystem, Operation {
    /**
     * create needs the implementation class to expose a public constructor taking exactly a
     * Connection and a ConnectionManager.
     */
    private static final Class[] constructorParams = {Connection.class, ConnectionManager.class};
    /**
     * The version sent in the handshake by the public constructor; the server must answer with the
     * same number.
     */
    public static final int PROTOCOL_VERSION = 1;

    protected int version;
    protected Connection connection;
    protected MessageReader input;
    protected MessageWriter output;
    /**
     * Filled from the handshake reply. Values are read back as byte arrays, and the synchronized
     * wrapper guards single map calls.
     */
    protected Map extensions;
    private String encoding;
    /**
     * Created once per client from the ConnectionManager and closed in dispose.
     */
    protected final ConnectionLogger session;

    /**
     * Builds the client by reflection. On any failure the connection is closed before throwing, so
     * the caller is not left with an open connection. An ErrorCodeException thrown by the
     * constructor, such as a version mismatch, is rethrown as is. Any other constructor failure is
     * wrapped, and a MessagingException keeps its inner exception as the cause.
     */
    public static ProtocolClient create(Class impl, Connection connection, ConnectionManager logManager) throws MessagingException {
        try {
            Object[] args = new Object[]{connection, logManager};
            Constructor impls = impl.getConstructor(constructorParams);
            return (ProtocolClient) impls.newInstance(args);
        } catch (InvocationTargetException ex) {
            connection.close();
            Throwable cause = ex.getTargetException();
            if (cause instanceof ErrorCodeException) {
                throw (ErrorCodeException) cause;
            }
            throw new MessagingException(ex.getMessage(), ex);
        } catch (Exception ex) {
            connection.close();
            Exception details = (ex instanceof MessagingException) ? ((MessagingException) ex).getException() : ex;
            throw new MessagingException(ex.getMessage(), details);
        }
    }

    /**
     * The reply types must be registered before handshake, because the server's answer has to be
     * decoded into an ExtensionsMessage; swapping these two calls would leave that reply without a
     * handler.
     */
    public ProtocolClient(Connection conn, ConnectionManager logger) throws IOException {
        this(PROTOCOL_VERSION, conn, logger);
        registerHandlers();
        handshake();
    }

    /**
     * Sets up streams and logging only. It neither registers handlers nor performs a handshake, so
     * a subclass using it must do both in that order. The fields are given defaults before the
     * null check on conn.
     */
    protected ProtocolClient(int version, Connection conn, ConnectionManager logger) throws IOException {
        this.version = 0;
        connection = null;
        input = null;
        output = null;
        extensions = Collections.synchronizedMap(new HashMap());
        encoding = strings[0];

        Assert.notNull(conn);
        this.version = version;
        connection = conn;
        input = new MessageReader(connection.getInputStream());
        output = new MessageWriter(connection.getOutputStream());
        session = logger.createLogger();
        this.session.logConnected();
    }

    /**
     * Maps wire type codes to the message classes that MessageReader builds for them. A subclass
     * can override this to add types before the handshake runs.
     */
    protected void registerHandlers() {
        registerHandler(105, AttributesMessage.class);
        registerHandler(103, DataMessage2.class);
        registerHandler(102, HandleMessage.class);
        registerHandler(104, NameListMessage.class);
        registerHandler(101, CodeMessage.class);
        registerHandler(2, ExtensionsMessage.class);
    }

    /**
     * A later registration for the same type goes to the same MessageReader table; how it treats
     * duplicates is up to that reader.
     */
    public void registerHandler(int type, Class handler) {
        input.register(type, handler);
    }

    public void unregisterHandler(int type) {
        input.unregister(type);
    }

    public boolean hasHandler(int type) {
        return input.isRegistered(type);
    }

    /**
     * Sends this client's version and expects an ExtensionsMessage back. Any other reply disposes
     * the client and throws. The extensions are stored only after checkVersion passes, so a
     * rejected server leaves the map empty.
     */
    protected void handshake() throws MessagingException {
        VersionMessage request = new VersionMessage(version);
        ProtocolMessage response = sendRequest(request);
        if (!(response instanceof ExtensionsMessage)) {
            dispose();
            throw new MessagePairException(strings[1], request, response);
        }
        ExtensionsMessage reply = (ExtensionsMessage) response;
        checkVersion(reply.getVersion());
        extensions.putAll(reply.getExtensions());
    }

    /**
     * Versions must match exactly. A mismatch closes the client first, then throws with both
     * numbers.
     */
    protected void checkVersion(int serverVersion) throws ErrorCodeException {
        if (version != serverVersion) {
            dispose();
            throw new ErrorCodeException(version, serverVersion);
        }
    }


    @Override
    protected void finalize() throws Throwable {
        if (!isClosed()) {
            dispose();
        }
        super.finalize();
    }

    /**
     * Returns early once the connection reports closed, so repeated calls are harmless. Otherwise
     * it closes the reader, the writer, the connection and the logger, in that order.
     */
    public synchronized void dispose() {
        if (isClosed()) {
            return;
        }
        input.close();
        output.close();
        connection.close();
        session.close();
    }

    /** Remote paths are compared as they are written. */
    public boolean isCaseSensitive() {
        return true;
    }

    /**
     * The closed state is taken from the connection alone.
     */
    public synchronized boolean isClosed() {
        return connection.isClosed();
    }

    public int getVersion() {
        return version;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Names come from the server's handshake reply.
     */
    public boolean hasExtension(String name) {
        return extensions.containsKey(name);
    }

    /**
     * Returns the stored bytes, or null when the server did not announce that name.
     */
    public byte[] getExtension(String name) {
        return (byte[]) ((byte[]) extensions.get(name));
    }

    /**
     * new String(byte[]) decodes with the platform default charset, not with this client's
     * protocol encoding.
     */
    public String getExtensionAsString(String name) {
        byte[] value = getExtension(name);
        return value != null ? new String(value) : null;
    }

    /**
     * Wraps the name in a RemoteFile2 bound to this client.
     */
    public FileEntry2 getFile(String name) {
        Assert.notNull(name);
        return new RemoteFile2(name, this);
    }

    /**
     * The parent must be a RemoteFile2 made by a client; any other FileEntry2 fails the assertion.
     */
    public FileEntry2 getChild(FileEntry2 parent, String name) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof RemoteFile2, strings[2]);
        return new RemoteFile2((RemoteFile2) parent, name, this);
    }

    /**
     * Like getChild, but passes attributes that are already known into the new entry.
     */
    public FileEntry2 getChildFileWithAttrs(FileEntry2 parent, String name, ProfileData attrs) {
        Assert.notNull(parent);
        Assert.notNull(name);
        Assert.isTrue(parent instanceof RemoteFile2, strings[2]);
        return new RemoteFile2((RemoteFile2) parent, name, attrs, this);
    }

    /**
     * Part of Operation; it is the same as sendRequest.
     */
    public ProtocolMessage execute(ProtocolMessage request) throws MessagingException {
        return sendRequest(request);
    }

    /**
     * Synchronized so that another thread's write cannot come between this request and its reply.
     * The reply is returned without any check of its type or code.
     */
    public synchronized ProtocolMessage sendRequest(ProtocolMessage request) throws MessagingException {
        Assert.notNull(request);
        writeRequest(request);
        ProtocolMessage response = readResponse();
        return response;
    }

    /**
     * Succeeds only when the reply is a CodeMessage with code 0.
     */
    protected synchronized void sendAndCheck(ProtocolMessage request) throws MessagingException {
        ProtocolMessage response = sendRequest(request);
        checkResponse(request, response);
    }

    /**
     * Logs the request before writing it. On failure the error is logged, a MessagingException is
     * rethrown unchanged and any other exception is wrapped.
     */
    protected void writeRequest(ProtocolMessage request) throws MessagingException {
        try {
            this.session.logSent(request);
            this.output.write(request, this.encoding);
        } catch (Exception ex) {
            this.session.error(ex.getMessage());
            throw (ex instanceof MessagingException) ? (MessagingException) ex : new MessagingException(ex.getMessage(), ex);
        }
    }

    /**
     * Logs the reply after it is decoded. Only an IOException is wrapped here; any other exception
     * from the reader propagates as is.
     */
    protected ProtocolMessage readResponse() throws MessagingException {
        try {
            ProtocolMessage message = this.input.read(this.encoding);
            this.session.logReceived(message);
            return message;
        } catch (IOException ex) {
            this.session.error(ex);
            throw new MessagingException(ex.getMessage(), ex);
        }
    }

    /**
     * Packs the name, open settings, access flags and attributes into one open request and returns
     * the server's handle bytes.
     */
    public byte[] openFile(String name, Node config, Field2 select, ProfileData attrs) throws MessagingException {
        return openHandle(new FileRecord3(name, config, select, attrs));
    }

    /**
     * A CodeMessage reply is an error through checkError, and any reply other than a HandleMessage
     * is also an error.
     */
    protected byte[] openHandle(FileRecord3 request) throws MessagingException {
        ProtocolMessage response = sendRequest(request);
        checkError(request, response);
        if (!(response instanceof HandleMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        return ((HandleMessage) response).getHandle();
    }

    /**
     * Expects code 0; the handle should not be used after this succeeds.
     */
    public void closeHandle(byte[] handle) throws MessagingException {
        sendAndCheck(new OpaqueHandleMessage(handle));
    }

    /**
     * A CodeMessage with code 1 makes this return null, and any other code throws. A DataMessage2
     * returns its data; any other reply type is an error.
     */
    public byte[] readData(byte[] handle, long offset, int length) throws MessagingException {
        FileReadRequest request = new FileReadRequest(handle, offset, length);
        ProtocolMessage response = sendRequest(request);
        if (response instanceof CodeMessage) {
            checkOkResponse(request, response);
            return null;
        }
        if (!(response instanceof DataMessage2)) {
            throw new MessagePairException(strings[1], request, response);
        }
        return ((DataMessage2) response).getData();
    }

    /**
     * Sends a FileReadPacket carrying handle, offset and data; success needs code 0.
     */
    public void writeData(byte[] handle, long offset, byte[] data) throws MessagingException {
        sendAndCheck(new FileReadPacket(handle, offset, data));
    }

    /**
     * Unlike most operations here, a protocol error is mapped through ErrorMapper with the file
     * name, so the caller gets a name-specific exception.
     */
    public void deleteFile(String name) throws MessagingException {
        try {
            sendAndCheck(new FileNameMessage(name));
        } catch (MessagePairException e) {
            throw ErrorMapper.createExceptionFromContext(e, name);
        }
    }

    /**
     * Sends the name and attributes as a PathEntry2 and requires code 0.
     */
    public void setFileAttrs(String name, ProfileData attrs) throws MessagingException {
        sendAndCheck(new PathEntry2(name, attrs));
    }

    /**
     * Expects a CodeMessage with code 0.
     */
    public void removeDirectory(String name) throws MessagingException {
        sendAndCheck(new PathItem(name));
    }

    /**
     * Returns the handle bytes from a HandleMessage reply, not file data; a CodeMessage reply
     * throws through checkError.
     */
    public byte[] readFile(String name) throws MessagingException {
        PathMessage request = new PathMessage(name);
        ProtocolMessage response = sendRequest(request);
        checkError(request, response);
        if (!(response instanceof HandleMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        return ((HandleMessage) response).getHandle();
    }

    /**
     * A CodeMessage with code 1 returns null and any other code throws. A NameListMessage returns
     * its names.
     */
    public KeyMaterial2[] listNames(byte[] handle) throws MessagingException {
        HandleMessage2 request = new HandleMessage2(handle);
        ProtocolMessage response = sendRequest(request);
        if (response instanceof CodeMessage) {
            checkOkResponse(request, response);
            return null;
        }
        if (!(response instanceof NameListMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        return ((NameListMessage) response).getNames();
    }

    /**
     * This and the next two lookups differ only in the request message sent: one by path, one
     * built with PathRequest, and one by open handle.
     */
    public ProfileData getFileAttributes(String name) throws MessagingException {
        return getAttributes(new PathMessage2(name));
    }

    public ProfileData getLinkAttrs(String name) throws MessagingException {
        return getAttributes(new PathRequest(name));
    }

    public ProfileData getAttrsByHandle(byte[] handle) throws MessagingException {
        return getAttributes(new HandlePacket(handle));
    }

    /**
     * Shared by the attribute lookups. A CodeMessage reply is always an error here, and only an
     * AttributesMessage is accepted.
     */
    protected ProfileData getAttributes(ProtocolMessage request) throws MessagingException {
        ProtocolMessage response = sendRequest(request);
        checkError(request, response);
        if (!(response instanceof AttributesMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        return ((AttributesMessage) response).getAttrs();
    }

    /**
     * Sends a PathEntry rather than the PathEntry2 used by setFileAttrs; both need code 0.
     */
    public void updateAttrs(String name, ProfileData attrs) throws MessagingException {
        sendAndCheck(new PathEntry(name, attrs));
    }

    public void setAttrsByHandle(byte[] handle, ProfileData attrs) throws MessagingException {
        sendAndCheck(new FileHandleMessage(handle, attrs));
    }

    /**
     * Returns only the first name, decoded with the current encoding; any further names are
     * ignored. An empty list throws.
     */
    public String getCanonicalName(String name) throws MessagingException {
        FileRecord2 request = new FileRecord2(name);
        ProtocolMessage response = sendRequest(request);
        checkError(request, response);
        if (!(response instanceof NameListMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        KeyMaterial2[] items = ((NameListMessage) response).getNames();
        if (items.length == 0) {
            throw new MessagingException(strings[3]);
        }
        return items[0].decode(encoding);
    }

    /**
     * Used where a data reply is expected, so any CodeMessage counts as a failure, even code 0.
     * The message appends the numeric code.
     */
    protected void checkError(ProtocolMessage request, ProtocolMessage response) throws MessagePairException {
        if (response instanceof CodeMessage) {
            CodeMessage code = (CodeMessage) response;
            throw new MessagePairException(strings[4] + code.getCode(), request, response);
        }
    }

    /**
     * Only a CodeMessage with code 0 passes; a missing or different code throws.
     */
    protected void checkResponse(ProtocolMessage request, ProtocolMessage response) throws MessagePairException {
        if (!(response instanceof CodeMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        CodeMessage code = (CodeMessage) response;
        if (code.getCode() != 0) {
            throw new MessagePairException(strings[4] + code.getCode(), request, response);
        }
    }

    /**
     * Only code 1 passes. It is used where a CodeMessage takes the place of a data reply.
     */
    protected void checkOkResponse(ProtocolMessage request, ProtocolMessage response) throws MessagePairException {
        if (!(response instanceof CodeMessage)) {
            throw new MessagePairException(strings[1], request, response);
        }
        CodeMessage code = (CodeMessage) response;
        if (code.getCode() != 1) {
            throw new MessagePairException(strings[4] + code.getCode(), request, response);
        }
    }

    public String getEncoding() {
        return this.encoding;
    }

    /**
     * The new encoding applies to later reads and writes and to name decoding in getCanonicalName.
     */
    public void setEncoding(String encoding) {
        Assert.isValidString(encoding);
        this.encoding = encoding;
    }
    /**
     * Texts used as the default encoding and as error messages.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    /**
     * Only a one-character input is XORed; other inputs pass through.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x63);
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] cc) {
        for (int i = 0, len = cc.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    cc[i] = (char) (cc[i] ^ 77);
                    break;
                case 1:
                    cc[i] = (char) (cc[i] ^ 51);
                    break;
                case 2:
                    cc[i] = (char) (cc[i] ^ 38);
                    break;
                case 3:
                    cc[i] = (char) (cc[i] ^ 67);
                    break;
                default:
                    cc[i] = (char) (cc[i] ^ 99);
                    break;
            }
        }
        return new String(cc).intern();
    }

}
