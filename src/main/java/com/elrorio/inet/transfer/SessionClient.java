/*
 * Manages one remote connection and one channel opened on it, and notifies registered
 * ChannelListeners when the client connects, disconnects or receives data. Constructors fix the
 * host settings and a ConnectionFactory. connect() gets a connection from the factory, opens a
 * channel, sends a terminal request that carries an encoded binary-mode flag, notifies listeners
 * and, if reading is enabled, starts a daemon ReaderThread that feeds fireDataReceived. A closed
 * channel and any failure in connect both lead to disconnect(), which clears connection and
 * channel and notifies listeners. State-changing methods lock the instance, while the listener
 * list has its own lock.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Connector3;
import com.elrorio.inet.SftpChannel;
import com.elrorio.inet.TerminalRequest;
import com.elrorio.inet.config.Connection2;
import com.elrorio.inet.config.HostSettings;
import com.elrorio.inet.security.SessionInfo;
import com.elrorio.inet.security.SessionLogHandler;
import com.elrorio.inet.validation.AddressValidator;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SessionClient {

    /**
     * Message type codes numbered as in the SSH protocol, exposed as public constants.
     */
    public static final int MSG_DISCONNECT = 1;
    public static final int MSG_IGNORE = 2;
    public static final int MSG_UNIMPLEMENTED = 3;
    public static final int MSG_DEBUG = 4;
    public static final int MSG_SERVICE_REQUEST = 5;
    public static final int MSG_SERVICE_ACCEPT = 6;

    public static final int MSG_KEXINIT = 20;
    public static final int MSG_NEWKEYS = 21;
    public static final int MSG_KEXDH_INIT = 30;
    public static final int MSG_KEXDH_REPLY = 31;
    public static final int MSG_USERAUTH_REQUEST = 50;
    public static final int MSG_USERAUTH_FAILURE = 51;
    public static final int MSG_USERAUTH_SUCCESS = 52;
    public static final int MSG_USERAUTH_BANNER = 53;
    public static final int MSG_USERAUTH_PK_OK = 60;
    public static final int MSG_GLOBAL_REQUEST = 80;
    public static final int MSG_REQUEST_SUCCESS = 81;
    public static final int MSG_REQUEST_FAILURE = 82;
    public static final int MSG_CHANNEL_OPEN = 90;
    public static final int MSG_CHANNEL_OPEN_CONFIRMATION = 91;
    public static final int MSG_CHANNEL_OPEN_FAILURE = 92;
    public static final int MSG_CHANNEL_WINDOW_ADJUST = 93;
    public static final int MSG_CHANNEL_DATA = 94;
    public static final int MSG_CHANNEL_EXTENDED_DATA = 95;
    public static final int MSG_CHANNEL_EOF = 96;
    public static final int MSG_CHANNEL_CLOSE = 97;
    public static final int MSG_CHANNEL_REQUEST = 98;
    public static final int MSG_CHANNEL_SUCCESS = 99;
    public static final int MSG_CHANNEL_FAILURE = 100;

    /**
     * Disconnect reason codes 1 to 15, numbered as in the SSH protocol.
     */
    public static final int DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT = 1;
    public static final int DISCONNECT_PROTOCOL_ERROR = 2;
    public static final int DISCONNECT_KEY_EXCHANGE_FAILED = 3;
    public static final int DISCONNECT_RESERVED = 4;
    public static final int DISCONNECT_MAC_ERROR = 5;
    public static final int DISCONNECT_COMPRESSION_ERROR = 6;
    public static final int DISCONNECT_SERVICE_NOT_AVAILABLE = 7;
    public static final int DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED = 8;
    public static final int DISCONNECT_HOST_KEY_NOT_VERIFIABLE = 9;
    public static final int DISCONNECT_CONNECTION_LOST = 10;
    public static final int DISCONNECT_BY_APPLICATION = 11;
    public static final int DISCONNECT_TOO_MANY_CONNECTIONS = 12;
    public static final int DISCONNECT_AUTH_CANCELLED_BY_USER = 13;
    public static final int DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE = 14;
    public static final int DISCONNECT_ILLEGAL_USER_NAME = 15;

    /**
     * Public string constants, each assigned exactly once by the static initializer at the end of
     * the class.
     */
    public static final String ENCODED_STRING_1;
    public static final String ENCODED_STRING_2;
    public static final String ENCODED_STRING_3;
    public static final String ENCODED_STRING_4;
    public static final String ENCODED_STRING_5;
    public static final String ENCODED_STRING_6;
    public static final String ENCODED_STRING_7;
    public static final String ENCODED_STRING_8;
    public static final String ENCODED_STRING_9;
    public static final String ENCODED_STRING_10;
    public static final String ENCODED_STRING_11;
    public static final String ENCODED_STRING_12;
    public static final String ENCODED_STRING_13;
    public static final String ENCODED_STRING_14;
    public static final String ENCODED_STRING_15;
    public static final String ENCODED_STRING_16;
    public static final String ENCODED_STRING_17;
    public static final String ENCODED_STRING_18;
    public static final String ENCODED_STRING_19;
    public static final String ENCODED_STRING_20;
    public static final String ENCODED_STRING_21;
    public static final String ENCODED_STRING_22;
    public static final String ENCODED_STRING_23;
    public static final String ENCODED_STRING_24;
    public static final String ENCODED_STRING_25;
    public static final String ENCODED_STRING_26;
    public static final String ENCODED_STRING_27;
    public static final String ENCODED_STRING_28;
    public static final String ENCODED_STRING_29;
    public static final String ENCODED_STRING_30;
    public static final String ENCODED_STRING_31;
    public static final String ENCODED_STRING_32;
    public static final String ENCODED_STRING_33;
    public static final String ENCODED_STRING_34;
    public static final String ENCODED_STRING_35;
    public static final String ENCODED_STRING_36;
    public static final String ENCODED_STRING_37;
    public static final String ENCODED_STRING_38;
    public static final String ENCODED_STRING_39;
    public static final String ENCODED_STRING_40;
    public static final String ENCODED_STRING_41;
    public static final String ENCODED_STRING_42;
    public static final String ENCODED_STRING_43;
    public static final String ENCODED_STRING_44;
    public static final String ENCODED_STRING_45;
    public static final String ENCODED_STRING_46;
    public static final String ENCODED_STRING_47;
    public static final String ENCODED_STRING_48;
    public static final String ENCODED_STRING_49;
    public static final String ENCODED_STRING_50;
    public static final String ENCODED_STRING_51;
    public static final String ENCODED_STRING_52;
    public static final String ENCODED_STRING_53;
    public static final String ENCODED_STRING_54;
    public static final String ENCODED_STRING_55;
    public static final String ENCODED_STRING_56;
    public static final String ENCODED_STRING_57;

    /**
     * Port used by the constructors that take no port argument.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Connect timeout that the string-based constructors write into their HostSettings after
     * building it.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;
    /**
     * Window and packet sizes handed to openChannel on each connect.
     */
    private static final int DEFAULT_WINDOW_SIZE = 65535;
    private static final int DEFAULT_PACKET_SIZE = 32768;
    /**
     * Charset name that every new instance starts with; it is set by the static initializer, which
     * the language runs before any instance field initializer can read it.
     */
    public static final String defaultCharset;
    /**
     * Terminal size defaults: columns and rows feed the terminal request sent in connect, and the
     * pixel sizes go into every request built by sendWithOptions.
     */
    private static final int DEFAULT_COLUMNS = 80;
    private static final int DEFAULT_ROWS = 24;
    private static final int DEFAULT_PIXEL_WIDTH = 640;
    private static final int DEFAULT_PIXEL_HEIGHT = 480;

    /**
     * Listener registry, guarded by its own monitor in add, remove and copyListeners rather than
     * by the instance lock.
     */
    private final Vector listeners = new Vector();
    /**
     * Logging starts switched off and writes to System.out until setDebugStream replaces this
     * logger.
     */
    private Logger logger = new Logger(Logger.Level.OFF, System.out);
    private HostSettings connectionParameters = null;
    private ConnectionFactory connectionFactory = null;
    /**
     * connection and session are both null while disconnected; connect sets them and disconnect
     * clears them.
     */
    private Connector3 connection = null;
    private SftpChannel session = null;
    private int windowSize = DEFAULT_WINDOW_SIZE;
    private int packetSize = DEFAULT_PACKET_SIZE;
    private String charset = defaultCharset;
    private int terminalColumns = DEFAULT_COLUMNS;
    private int terminalRows = DEFAULT_ROWS;
    private int terminalPixelWidth = DEFAULT_PIXEL_WIDTH;
    private int terminalPixelHeight = DEFAULT_PIXEL_HEIGHT;
    /**
     * Read only when startReader runs during connect, so changing it later neither starts nor
     * stops a reader.
     */
    private boolean readingEnabled = true;
    /**
     * Encoded by encodeHeader during connect, so a change takes effect on the next connect.
     */
    private boolean binaryMode = false;
    /**
     * Passed to ReaderThread as the charset name for decoding incoming bytes; null selects the
     * platform default.
     */
    private String label = null;
    /**
     * Five texts filled by the static initializer: index 0 for setDebugStream, 1 and 2 as row and
     * column error prefixes, 3 for ensureConnected, 4 as the reader thread name.
     */
    private static final String[] messages;

    /**
     * Rejects null arguments, then throws a RuntimeException carrying the validator's message if
     * the LicenseValidator reports invalid, so no instance is built. It stores a HostSettings
     * built from the argument, not the argument itself.
     */
    public SessionClient(HostSettings connectionParameters, ConnectionFactory connectionFactory) {

        Assert.notNull(connectionParameters);
        Assert.notNull(connectionFactory);

        LicenseValidator validator = new LicenseValidator();
        if (!validator.isValid()) {
            throw new RuntimeException(validator.getMessage());
        }
        this.connectionParameters = new HostSettings(connectionParameters);
        this.connectionFactory = connectionFactory;
    }

    public SessionClient(HostSettings connectionParameters) {
        this(connectionParameters, new ConnectionFactory());
        // The handler comes from the settings passed in, not from the stored HostSettings, and is
        // set only after the delegated constructor has validated them.
        connectionFactory.getOptions().setHandler(connectionParameters.getServerVerifier());
    }

    public SessionClient(String host, int port, String username, String password, ConnectionFactory connectionFactory) {
        this(new HostSettings(host, port, username, password), connectionFactory);
        // The timeout is written after the delegated constructor has run, so each instance built
        // from strings starts at 30000, whatever HostSettings set.
        connectionParameters.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
    }

    public SessionClient(String host, int port, String username, String password) {
        this(host, port, username, password, new ConnectionFactory());
    }

    public SessionClient(String host, int port, String username) {
        // Delegates with an empty password.
        this(host, port, username, "");
    }

    public SessionClient(String host, String username, String password) {
        // Delegates with port 22.
        this(host, DEFAULT_PORT, username, password);
    }

    public SessionClient(String host, String username) {
        this(host, username, "");
    }

    public String getHost() {
        return connectionParameters.getHost();
    }

    public int getPort() {
        return connectionParameters.getPort();
    }

    public boolean isReadingEnabled() {
        return readingEnabled;
    }

    public void setReadingEnabled(boolean readingEnabled) {
        this.readingEnabled = readingEnabled;
    }

    /**
     * Duplicates are kept, so a listener added twice receives each event twice; removeListener
     * removes only one occurrence per call.
     */
    public void addListener(ChannelListener l) {
        synchronized (listeners) {
            listeners.addElement(l);
        }
    }

    public void removeListener(ChannelListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * Sets the same level, FINE or OFF, on both the factory and this client's logger, so the two
     * stay in step.
     */
    public synchronized void setDebug(boolean debug) {
        Logger.Level level = debug ? Logger.Level.FINE : Logger.Level.OFF;
        connectionFactory.setLogLevel(level);
        logger.setLevel(level);
    }

    public synchronized boolean isDebug() {
        return logger.getLevel() != Logger.Level.OFF;
    }

    public synchronized PrintStream getDebugStream() {
        return logger.getStream();
    }

    /**
     * Refuses while connected, using messages[0]. The old logger is closed, and the new one is
     * fetched from the factory only after the factory has received the stream, so the replacement
     * writes to debugStream.
     */
    public synchronized void setDebugStream(PrintStream debugStream) {
        if (isConnected()) {
            throw new IllegalStateException(messages[0]);
        }
        logger.close();
        connectionFactory.setLogStream(debugStream);
        logger = connectionFactory.getLogger();
    }

    /**
     * Rejects null; the new value is used by the terminal request of the next connect.
     */
    public void setCharset(String charset) {
        Assert.notNull(charset);
        this.charset = charset;
    }

    public boolean isBinaryMode() {
        return binaryMode;
    }

    public void setBinaryMode(boolean binaryMode) {
        this.binaryMode = binaryMode;
    }

    public int getConnectTimeout() {
        return connectionParameters.getConnectTimeout();
    }

    /**
     * Both timeouts live in the host settings, which connect reads, so changes apply from the next
     * connect.
     */
    public void setConnectTimeout(int connectTimeout) {
        connectionParameters.setConnectTimeout(connectTimeout);
    }

    public int getReadTimeout() {
        return connectionParameters.getReadTimeout();
    }

    public void setReadTimeout(int readTimeout) {
        connectionParameters.setReadTimeout(readTimeout);
    }

    /**
     * Returns session info only when the factory's handler is a SessionLogHandler; any other
     * handler, or none, yields null.
     */
    public SessionInfo getProxySettings() {
        AddressValidator handler = connectionFactory.getOptions().getHandler();

        if (handler instanceof SessionLogHandler) {
            return ((SessionLogHandler) handler).getSessionInfo();
        }
        return null;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * Connected means a channel exists and does not report itself closed; the connection object is
     * not consulted.
     */
    public synchronized boolean isConnected() {
        return session != null && !session.isClosed();
    }

    /**
     * Any exception at any step, including one thrown by a listener in fireConnected or by
     * startReader, triggers disconnect(), which also notifies listeners of disconnection, and is
     * then rethrown wrapped in InetWrapperException.
     */
    public synchronized void connect() throws InetWrapperException {
        try {
            ConnectionParameters cp = connectionParameters.getConnectionParameters();
            Connection2 settings = connectionParameters.getConnectionSettings();
            connection = connectionFactory.connect(cp, settings);
            session = connection.openChannel(windowSize, packetSize);
            // When the channel closes, the DisconnectListener calls disconnect on this client.
            session.setCloseListener(new DisconnectListener(this));
            // Both requests are best-effort; their failures do not abort the connect.
            try {
                // Only InetWrapperException is swallowed here; any other exception from
                // sendWithOptions reaches the outer catch and aborts the connect.
                sendWithOptions(charset, terminalColumns, terminalRows, encodeHeader());
            } catch (InetWrapperException ignored) {
            }
            try {
                // Unlike the request above, any exception from the flush is ignored.
                flushOutput();
            } catch (Exception ignored) {
            }
            // Listeners are told about the connect before the reader starts, so data events can
            // only follow the connect notification.
            fireConnected();
            startReader();
        } catch (Exception e) {
            disconnect();
            throw new InetWrapperException(e.getMessage(), e);
        }
    }

    /**
     * Sleeps one second while holding the instance lock, so other synchronized calls wait; an
     * interrupted sleep is ignored. Disconnect listeners are notified on every call, even when
     * nothing was open.
     */
    public synchronized void disconnect() {
        try {
            Thread.sleep(1000L);
        } catch (Exception ignored) {
        }
        // The channel is closed only if still open and the connection only if present; both
        // references are then cleared regardless.
        if (isConnected()) {
            session.close();
        }
        if (connection != null) {
            connection.close();
        }
        session = null;
        connection = null;
        fireDisconnected();
    }

    /**
     * Throws IllegalStateException with messages[3] when not connected; the returned stream
     * belongs to the current channel.
     */
    public synchronized InputStream getInputStream() {
        ensureConnected();
        return session.getInputStream();
    }

    public synchronized OutputStream getOutputStream() {
        ensureConnected();
        return session.getOutputStream();
    }

    /**
     * A null argument or a missing connection fails before the try, so those exceptions reach the
     * caller unwrapped; failures inside sendCommand are wrapped.
     */
    public synchronized void send(String data) throws InetWrapperException {
        Assert.notNull(data);
        ensureConnected();
        try {
            session.sendCommand(data);
        } catch (Exception e) {
            throw new InetWrapperException(e.getMessage(), e);
        }
    }

    /**
     * There is no connected check: without a channel, the NullPointerException is caught and
     * wrapped like any other failure.
     */
    public synchronized void requestTerminal(int columns, int rows, int pixelWidth, int pixelHeight) throws InetWrapperException {
        try {
            session.sendRequest(new TerminalRequest(columns, rows, pixelWidth, pixelHeight));
        } catch (Exception e) {
            throw new InetWrapperException(e.getMessage(), e);
        }
    }

    /**
     * The thread is a daemon, so it does not keep the JVM alive, and it runs until its stream ends
     * or throws. getInputStream requires the client to be connected.
     */
    protected void startReader() {
        if (readingEnabled) {
            Thread t = new Thread(new ReaderThread(this, getInputStream()));
            t.setName(messages[4]);
            t.setDaemon(true);
            t.start();
        }
    }

    protected void logFine(String msg) {
        logger.fine(msg);
    }

    /**
     * Builds a fresh registry that holds only a BooleanMessageCodec and encodes a single
     * BooleanMessage carrying the current binaryMode.
     */
    private byte[] encodeHeader() {
        MessageRegistry registry = new MessageRegistry(
                new MessageCodec[] { new BooleanMessageCodec() }
        );
        List list = new ArrayList();
        list.add(new BooleanMessage(binaryMode));
        return registry.encode((Message[]) list.toArray(new Message[list.size()]));
    }

    protected void ensureConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(messages[3]);
        }
    }

    /**
     * Columns and rows must each exceed 0; for example, columns = 0 fails with messages[2]
     * followed by "0". The pixel sizes come from the fields, not from parameters.
     */
    protected synchronized void sendWithOptions(String charset, int columns, int rows, byte[] header) throws InetWrapperException {
        Assert.notNull(charset);
        Assert.greater(columns, 0L, messages[2] + columns);
        Assert.greater(rows, 0L, messages[1] + rows);
        ensureConnected();
        TerminalRequest request = new TerminalRequest(columns, rows, terminalPixelWidth, terminalPixelHeight);
        try {
            session.sendPacket(charset, request, header);
        } catch (Exception e) {
            throw new InetWrapperException(e.getMessage(), e);
        }
    }

    protected synchronized void flushOutput() throws InetWrapperException {
        ensureConnected();
        try {
            session.flush();
        } catch (Exception e) {
            throw new InetWrapperException(e.getMessage(), e);
        }
    }

    /**
     * Builds one ErrorCodeEvent with host and port and delivers it to each listener's onClose over
     * a snapshot of the list. A listener that throws stops delivery to the rest; inside connect,
     * that leads to disconnect.
     */
    protected void fireConnected() {
        List list = copyListeners();
        ErrorCodeEvent event = new ErrorCodeEvent(this, getHost(), getPort());

        for (int i = 0; i < list.size(); i++) {
            ChannelListener listener = (ChannelListener) list.get(i);
            listener.onClose(event);
        }
    }

    /**
     * Delivers one StatusCodeEvent to each listener's onTimeout; a throwing listener stops
     * delivery to the rest and propagates to the caller.
     */
    protected void fireDisconnected() {
        List list = copyListeners();
        StatusCodeEvent event = new StatusCodeEvent(this, getHost(), getPort());

        for (int i = 0; i < list.size(); i++) {
            ChannelListener listener = (ChannelListener) list.get(i);
            listener.onTimeout(event);
        }
    }

    /**
     * Runs on the reader thread, so listeners' onData executes there; an exception from a listener
     * ends that thread's loop.
     */
    protected void fireDataReceived(String data) {
        List list = copyListeners();
        MessageEvent event = new MessageEvent(this, data);

        for (int i = 0; i < list.size(); i++) {
            ChannelListener listener = (ChannelListener) list.get(i);
            listener.onData(event);
        }
    }

    /**
     * Listeners are called on this snapshot rather than the live list, so no lock is held during
     * dispatch and listeners may add or remove entries without affecting the loop.
     */
    protected List copyListeners() {
        synchronized (listeners) {
            return new ArrayList(listeners);
        }
    }

    // Strings are kept XOR-masked in the class file and unmasked when the class loads.
    private static char[] decodeChars(String source) {
        // Only a one-character input is changed here, XORed with 19; longer input comes back as
        // its unchanged char array.
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 19);
        }
        return chars;
    }

    /**
     * XORs every char in place with a key chosen by position modulo 5 (33, 71, 73, 27, 19); for
     * example, index 7 gives 7 % 5 = 2 and key 73. The result is interned.
     */
    private static String decodeString(char[] chars) {
        char[] decoded = chars;

        for (int i = 0; (chars = decoded).length > i; i++) {
            int xorKey;
            switch (i % 5) {
                case 0:
                    xorKey = 33;
                    break;
                case 1:
                    xorKey = 71;
                    break;
                case 2:
                    xorKey = 73;
                    break;
                case 3:
                    xorKey = 27;
                    break;
                default:
                    xorKey = 19;
            }
            decoded[i] = (char) (decoded[i] ^ xorKey);
        }
        return new String(decoded).intern();
    }

    static {
        // Assigns every public string constant, defaultCharset and the messages table exactly
        // once, at class load.
        ENCODED_STRING_12 = decodeString(decodeChars(""));
        ENCODED_STRING_35 = decodeString(decodeChars(""));
        ENCODED_STRING_51 = decodeString(decodeChars(""));
        ENCODED_STRING_29 = decodeString(decodeChars(""));
        ENCODED_STRING_57 = decodeString(decodeChars(""));
        ENCODED_STRING_36 = decodeString(decodeChars(""));
        ENCODED_STRING_1 = decodeString(decodeChars(""));
        ENCODED_STRING_2 = decodeString(decodeChars(""));
        ENCODED_STRING_26 = decodeString(decodeChars(""));
        ENCODED_STRING_48 = decodeString(decodeChars(""));
        ENCODED_STRING_20 = decodeString(decodeChars(""));
        defaultCharset = decodeString(decodeChars(""));
        ENCODED_STRING_21 = decodeString(decodeChars(""));
        ENCODED_STRING_40 = decodeString(decodeChars(""));
        ENCODED_STRING_15 = decodeString(decodeChars(""));
        ENCODED_STRING_52 = decodeString(decodeChars(""));
        ENCODED_STRING_8 = decodeString(decodeChars(""));
        ENCODED_STRING_27 = decodeString(decodeChars(""));
        ENCODED_STRING_5 = decodeString(decodeChars(""));
        ENCODED_STRING_4 = decodeString(decodeChars(""));
        ENCODED_STRING_34 = decodeString(decodeChars(""));
        ENCODED_STRING_28 = decodeString(decodeChars(""));
        ENCODED_STRING_49 = decodeString(decodeChars(""));
        ENCODED_STRING_39 = decodeString(decodeChars(""));
        ENCODED_STRING_7 = decodeString(decodeChars(""));
        ENCODED_STRING_17 = decodeString(decodeChars(""));
        ENCODED_STRING_54 = decodeString(decodeChars(""));
        ENCODED_STRING_41 = decodeString(decodeChars(""));
        ENCODED_STRING_25 = decodeString(decodeChars(""));
        ENCODED_STRING_42 = decodeString(decodeChars(""));
        ENCODED_STRING_37 = decodeString(decodeChars(""));
        ENCODED_STRING_53 = decodeString(decodeChars(""));
        ENCODED_STRING_46 = decodeString(decodeChars(""));
        ENCODED_STRING_18 = decodeString(decodeChars(""));
        ENCODED_STRING_6 = decodeString(decodeChars(""));
        ENCODED_STRING_3 = decodeString(decodeChars(""));
        ENCODED_STRING_45 = decodeString(decodeChars(""));
        ENCODED_STRING_30 = decodeString(decodeChars(""));
        ENCODED_STRING_14 = decodeString(decodeChars(""));
        ENCODED_STRING_56 = decodeString(decodeChars(""));
        ENCODED_STRING_22 = decodeString(decodeChars(""));
        ENCODED_STRING_44 = decodeString(decodeChars(""));
        ENCODED_STRING_31 = decodeString(decodeChars(""));
        ENCODED_STRING_43 = decodeString(decodeChars(""));
        ENCODED_STRING_47 = decodeString(decodeChars(""));
        ENCODED_STRING_9 = decodeString(decodeChars(""));
        ENCODED_STRING_23 = decodeString(decodeChars(""));
        ENCODED_STRING_19 = decodeString(decodeChars(""));
        ENCODED_STRING_32 = decodeString(decodeChars(""));
        ENCODED_STRING_13 = decodeString(decodeChars(""));
        ENCODED_STRING_55 = decodeString(decodeChars(""));
        ENCODED_STRING_38 = decodeString(decodeChars(""));
        ENCODED_STRING_50 = decodeString(decodeChars(""));
        ENCODED_STRING_33 = decodeString(decodeChars(""));
        ENCODED_STRING_24 = decodeString(decodeChars(""));
        ENCODED_STRING_11 = decodeString(decodeChars(""));
        ENCODED_STRING_10 = decodeString(decodeChars(""));
        ENCODED_STRING_16 = decodeString(decodeChars(""));
        // The texts are collected in a local array and assigned to messages only once all five are
        // filled.
        String[] texts = new String[5];
        texts[0] = decodeString(decodeChars(""));
        texts[1] = decodeString(decodeChars(""));
        texts[2] = decodeString(decodeChars(""));
        texts[3] = decodeString(decodeChars(""));
        texts[4] = decodeString(decodeChars(""));
        messages = texts;
    }
}
