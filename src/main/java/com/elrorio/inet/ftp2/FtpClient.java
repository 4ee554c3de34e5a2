package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ChangeEvent;
import com.elrorio.inet.ftpcore.ChecksumCalculator;
import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.EntryParser;
import com.elrorio.inet.ftpcore.FileEntryEvent;
import com.elrorio.inet.ftpcore.FileInfoCommand;
import com.elrorio.inet.ftpcore.FileOperationEvent;
import com.elrorio.inet.ftpcore.FtpFileEntry;
import com.elrorio.inet.ftpcore.FtpListingParser;
import com.elrorio.inet.ftpcore.InetEventListener;
import com.elrorio.inet.ftpcore.LinkEvent;
import com.elrorio.inet.ftpcore.ListingEvent;
import com.elrorio.inet.ftpcore.ListingEvent2;
import com.elrorio.inet.ftpcore.ListingParser;
import com.elrorio.inet.ftpcore.ListingParser2;
import com.elrorio.inet.ftpcore.LoginEvent;
import com.elrorio.inet.ftpcore.NameEvent;
import com.elrorio.inet.ftpcore.RawListing;
import com.elrorio.inet.ftpcore.RenameEvent;
import com.elrorio.inet.ftpcore.StatusEvent;
import com.elrorio.inet.ftpcore.StatusEvent3;
import com.elrorio.inet.ftpcore.TextEvent;
import com.elrorio.inet.ftpcore.TransferEvent;
import com.elrorio.inet.ftpcore.UnixListingParser;
import com.elrorio.inet.ftpcore.UnixListingParser2;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * An FTP client used to transfer files between a remote host and the local machine and to
 * manipulate the contents of both the remote and the local filesystem.
 */
public class FtpClient {
    /**
     * Regular expression factory
     */
    private static final RegexFactory regexFactory = new Perl5RegexFactory();

    public final static String ROOT = xorDecode(toXorChars(""));
    /**
     * The current directory on the server
     */
    private String currentDir;

    protected SslConfig sslSettings = new SslConfig();

    protected String localHost = null;
    protected String encoding = null;
    protected String proxyHost = null;
    private static final String defaultDirectory = xorDecode(toXorChars(""));

    public final static HandshakeStrategy PROXY_NONE = new PlainHandshake(null);

    public final static HandshakeStrategy PROXY_SOCKS = new FallbackHandshake(null);

    public final static HandshakeStrategy PROXY_HTTP = new RestrictedHandshake(null);

    /** Plain FTP: logs in with no TLS on the control or the data connections. */
    public final static HandshakeStrategy PLAIN = new DefaultHandshake(null);

    private static final String messages[] = {
            xorDecode(toXorChars("")),//0
            xorDecode(toXorChars("")),//1
            xorDecode(toXorChars("")),//2
            xorDecode(toXorChars("")),//3
            xorDecode(toXorChars("")),//4
            xorDecode(toXorChars("")),//5
            xorDecode(toXorChars("")),//6
            xorDecode(toXorChars("")),//7
            xorDecode(toXorChars("")),//8
            xorDecode(toXorChars("")),//9
            xorDecode(toXorChars("")),//10
            xorDecode(toXorChars("")),//11
            xorDecode(toXorChars("")),//12
            xorDecode(toXorChars("")),//13
            xorDecode(toXorChars("")),//14
            xorDecode(toXorChars("")),//15
            xorDecode(toXorChars("")),//16
            xorDecode(toXorChars("")),//17
            xorDecode(toXorChars("")),//18
            xorDecode(toXorChars("")),//19
            xorDecode(toXorChars("")),//20
            xorDecode(toXorChars("")),//21
            xorDecode(toXorChars("")),//22
            xorDecode(toXorChars("")),//23
            xorDecode(toXorChars("")),//24
            xorDecode(toXorChars("")),//25
            xorDecode(toXorChars("")),//26
            xorDecode(toXorChars("")),//27
            xorDecode(toXorChars("")),//28
            xorDecode(toXorChars("")),//29
            xorDecode(toXorChars("")),//30
            xorDecode(toXorChars("")),//31
    };

    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /*
     * default parser for directory listings
     */
    private static final EntryParser defaultTransferMode = new ListingParser();

    /**
     * Parser for directory listings of the connected server.
     */
    private EntryParser entryParser = null;

    /**
     * The underlying FTP session
     */
    private FtpConnection session = null;

    /**
     * List of inet event listeners
     */
    private LinkedList eventListeners = new LinkedList();

    protected SslSessionHandler listener = null;

    /**
     * Low-level logging facility
     */
    private Logger logger = new Logger(Logger.Level.OFF, System.out);

    /**
     * Client's SSLContext
     */
    private SSLContext sslContext = null;

    /**
     * Local working directory
     */
    private File localDirectory = null;

    /**
     * Default transfer type
     */
    private String transferType = messages[29];

    /**
     * Selects how data connections are prepared in applyBufferSettings
     */
    private boolean autoReconnect = true;

    private boolean autoPassiveMode = true;

    /**
     * The buffer size used in transferring files
     */
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    private int bytesSent = 0;

    private int readBytes = 0;

    private int writeBytes = 0;

    private int soTimeout = 0;

    /**
     * FTP host address connected to
     */
    private String host = null;

    /**
     * FTP remote user name
     */
    private String user = null;

    /**
     * Password passed on login
     */
    private String proxyUser = null;

    /**
     * Additional credential passed on login
     */
    private String proxyPassword = null;

    /**
     * Current transfer mode
     */
    private TransferStrategy transferMode = new StreamTransfer(this);

    /**
     * Indicates if the current transfer should be cancelled
     */
    private volatile boolean aborted = false;

    /**
     * Passed to the handshake strategy when a session is created
     */
    private String[] proxyHosts;

    /**
     * FTP connection port
     */
    private int port = 21;

    /**
     * Connect timeout
     */
    private int timeout = 30000;

    /**
     * If set, a failed size query aborts a download
     */
    private boolean passiveOnly = false;

    /*
     * requests the feature checked in enableSecureData when connecting
     */
    private boolean secure = false;

    /*
     * whether the feature was enabled on the current session
     */
    private boolean dataSecured = false;

    /*
     * compressing stream for uploads
     */
    private DeflaterOutputStream deflater = null;

    /*
     * decompressing stream for downloads
     */
    private InflaterInputStream inflater = null;

    /*
     * default proxy port
     */
    private static final int defaultPort = 1080;

    /*
     * Proxy parameters
     */
    protected String proxyUsername = null;

    protected String proxyPassword2 = null;

    protected String proxyHostName = null;

    protected int proxyPort = defaultPort;

    protected String proxyType = defaultDirectory;

    private int sendBufferSize = -1;

    private int receiveBufferSize = -1;

    public static final int TYPE_ASCII = 0;

    public static final int TYPE_BINARY = 1;

    public static final int TYPE_EBCDIC = 2;

    public static final String EMPTY = "";

    /**
     * Creates a new FTP client instance with empty connection parameters
     */
    public FtpClient() {
        this(EMPTY, EMPTY, EMPTY);
    }

    /**
     * Creates a new FTP client instance with the specified connection parameters
     * 
     * @param host
     *            hostname of the remote FTP server.
     * @param username
     *            username used for authentication
     * @param password
     *            password used for authentication
     */
    public FtpClient(String host, String username, String password) {
        this(host, username, password, 21);
    }

    /**
     * Creates a new FTP client instance with the specified connection parameters
     * 
     * @param host
     *            hostname of the remote FTP server.
     * @param username
     *            username used for authentication
     * @param password
     *            password used for authentication
     * @param password2
     *            additional credential passed on login
     */
    public FtpClient(String host, String username, String password, String password2) {
        this(host, username, password, 21);
        setPassword2(password2);
    }

    /**
     * Creates a new FTP client instance with the specified connection parameters
     * 
     * @param host
     *            hostname of the remote FTP server.
     * @param username
     *            username used for authentication
     * @param password
     *            password used for authentication
     * @param port
     *            the port of the remote FTP server.
     */
    public FtpClient(String host, String username, String password, int port) {
        this(host, port, username, password, new File(EMPTY));
    }

    /**
     * Creates a new FTP client instance with the specified connection parameters
     * 
     * @param host
     *            hostname of the remote FTP server.
     * @param username
     *            username used for authentication
     * @param password
     *            password used for authentication
     * @param localDir
     *            the local directory to use
     */
    public FtpClient(String host, String username, String password, File localDir) {
        this(host, 21, username, password, localDir);
    }

    private FtpClient(String host, int port, String username, String password, File localDir) {
        LicenseValidator mgr = new LicenseValidator();
        if (!mgr.isValid()) {
            throw new RuntimeException(mgr.getMessage());
        }
        this.host = host;
        this.port = port;
        this.user = username;
        this.proxyUser = password;
        this.localDirectory = localDir;
        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
    }

    public void setProxy(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword2 = password;
    }

    public void setProxyServer(String hostName, int port) {
        this.proxyHostName = hostName;
        this.proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    public void clearProxy() {
        setProxy(null, null);
        setProxyServer(null, defaultPort);
        setProxyType(defaultDirectory);
    }

    /**
     * Sets transfer state 1 and selects the ascii transfer strategy.
     * 
     * @throws ClientException
     *             if the transfer state could not be changed
     */
    public synchronized void connect() throws ClientException {
        setTransferState(TYPE_BINARY);
        transferMode = new AsciiTransfer(this);
    }

    /**
     * If enabled, the transfer state is chosen for each file from its content type. Otherwise
     * {@link #disconnect()} is called.
     * 
     * @param value
     *            true to select the transfer state by content type.
     * @throws ClientException
     *             if the transfer state could not be changed.
     */
    public synchronized void setContentTransfer(boolean value) throws ClientException {
        if (value) {
            transferMode = new ContentTypeTransfer(this);
        } else {
            disconnect();
        }
    }

    /**
     * Sets transfer state 2 and selects the stream transfer strategy.
     * 
     * @throws ClientException
     *             if the transfer state could not be changed
     */
    public synchronized void disconnect() throws ClientException {
        setTransferState(TYPE_EBCDIC);
        transferMode = new StreamTransfer(this);
    }

    /**
     * Sets the buffer size used during a transfer
     * 
     * @param value
     *            the number of bytes allocated in the buffer; must be positive.
     */
    public synchronized void setBufferSize(int value) {
        Assert.greater(value, 0L, messages[26] + value);
        bufferSize = value;
    }

    /**
     * Returns the current buffer size used during a file transfer
     * 
     * @return the size of the buffer
     */
    public synchronized int getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the transfer type.
     * 
     * @param type
     *            The transfer type.
     * @see #getPassword()
     */
    public synchronized void setTransferType(String type) {
        transferType = type;
    }

    /**
     * Returns the current transfer type setting
     * 
     * @return the transfer type.
     * @see #setTransferType(String)
     */
    public synchronized String getPassword() {
        return transferType;
    }

    /**
     * Sets whether the feature checked in {@link #enableSecureData()} is requested on connect.
     * 
     * @param value
     *            true to request it
     */
    public synchronized void setSecure(boolean value) {
        secure = value;
    }

    /**
     * Returns the value set by {@link #setSecure(boolean)}.
     * 
     * @return the secure setting
     */
    public synchronized boolean isDebug() {
        return secure;
    }

    /**
     * Specifies the authentication credentials of the client.
     * 
     * @param store
     *            a key store holding the client's credentials.
     * @param password
     *            the pass phrase used to unlock the key store.
     * @throws ClientException
     *             if an error occurs while initializing the client's credentials.
     */
    public void setKeyStore(KeyStore store, String password) throws ClientException {
        sslSettings.initKeyManagers(store, password);
        // clear out context ensures it will be initialized with the latest key
        // store
        sslContext = null;
    }

    /**
     * Specifies a key store file containing the authentication credentials of the client.
     * 
     * @param path
     *            The pathname of key store file containing the client's credentials.
     * @param password
     *            The pass phrase used to unlock the key store.
     * @throws ClientException
     *             if an error occurs while initializing the client's credentials.
     */
    public void setProxyCredentials(String path, String password) throws ClientException {
        sslSettings.loadKeyManagers(path, password);
        // clear out context ensures it will be initialized with the latest key
        // store
        sslContext = null;
    }

    /**
     * Specifies a key store file of the given type containing the authentication credentials of
     * the client.
     * 
     * @param path
     *            The pathname of key store file containing the client's credentials.
     * @param password
     *            The pass phrase used to unlock the key store.
     * @param type
     *            The format of the key store to be used.
     * @throws ClientException
     *             if an error occurs while initializing the client's credentials.
     */
    public void setProxyAuth(String path, String password, String type) throws ClientException {
        sslSettings.setKeyStoreType(type);
        setProxyCredentials(path, password);
    }

    /**
     * Sets the data security flag of the current session.
     * 
     * @param value
     *            the flag to set.
     */
    public synchronized void setDataSecure(boolean value) {
        session.setDataSecure(value);
    }

    /**
     * Returns the data security flag of the current session.
     * 
     * @return the data security flag.
     */
    public synchronized boolean isConnected() {
        return session.isDataSecure();
    }

    /**
     * Indicates whether a session is open and answers a status request.
     * 
     * @return true indicates an active session.
     */
    public synchronized boolean isLoggedIn() {
        boolean active = (session != null) && (!session.isClosed());
        boolean session = false;

        if (active) {
            try {
                // w/out a reply, behave like no session exsits.
                getStatusText();
                session = true;
            } catch (ClientException e) {
                if (e.getMessage().startsWith(EMPTY)) {
                    session = true;
                }
            }
        }

        if ((active) && (!session)) {
            fire(new NameEvent(this, host));
        }
        return (active && session);
    }

    /**
     * Sets the strategy used to create and log in sessions.
     * 
     * @param listener
     *            the strategy to use.
     * @throws NullPointerException
     *             if the parameter is null.
     * @see #PROXY_NONE
     * @see #PROXY_SOCKS
     * @see #PROXY_HTTP
     * @see #getListener()
     */
    public synchronized void setSocketFactory(HandshakeStrategy listener) {
        Assert.notNull(listener);
        this.socketFactory = listener;
    }

    /**
     * Returns the strategy used to create and log in sessions.
     * 
     * @return the current strategy.
     * @see #setSocketFactory(HandshakeStrategy)
     */
    public synchronized HandshakeStrategy getListener() {
        return socketFactory;
    }

    /**
     * Sets the SSLContext used for new sessions. May only be called when not connected.
     * 
     * @param sslContext the <tt>SSLContext</tt> to use.
     */
    public synchronized void setSslContext(SSLContext sslContext) {
        ensureDisconnected();
        this.sslContext = sslContext;
    }

    public synchronized void setKeyStoreProvider(String provider) {
        sslSettings.setKeyStoreProvider(provider);
    }

    public synchronized void setPassword(String password) {
        sslSettings.setSslProvider(password);
    }

    public synchronized void setFactoryProvider(String factoryProvider) {
        sslSettings.setFactoryProvider(factoryProvider);
    }

    public synchronized String getPwd() {
        return sslSettings.getFactoryProvider();
    }

    public synchronized String getRemoteDir() {
        return sslSettings.getKeyStoreProvider();
    }

    public synchronized String getServerType() {
        return sslSettings.getSslProvider();
    }

    public synchronized void setFactoryAlgorithm(String factoryAlgorithm) {
        sslSettings.setFactoryAlgorithm(factoryAlgorithm);
    }

    public synchronized String getSystemType() {
        return sslSettings.getFactoryAlgorithm();
    }

    public synchronized void setProtocol(String protocol) {
        sslSettings.setProtocol(protocol);
    }

    public synchronized String getHost() {
        return sslSettings.getProtocol();
    }

    public synchronized SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Sets both byte limits used when opening data connections without auto reconnect.
     * 
     * @param value
     *            the value for both limits.
     * @see #setByteLimits(int, int)
     */
    public synchronized void setBytes(int value) {
        writeBytes = value;
        readBytes = value;
    }

    /**
     * Returns the bytes sent counter.
     * 
     * @return the counter value.
     */
    public synchronized int getReceiveTimeout() {
        return bytesSent;
    }

    /**
     * Returns the read byte limit.
     * 
     * @return the read byte limit.
     * @see #setByteLimits(int, int)
     * @see #setBytes(int)
     */
    public synchronized int getSendTimeout() {
        return readBytes;
    }

    /**
     * Sets the byte limits used when opening data connections without auto reconnect.
     * 
     * @param sentMax
     *            the write limit; must not exceed the read limit.
     * @param readMax
     *            the read limit; must not be below the current write limit.
     * @see #getSendTimeout()
     * @see #getSoTimeout()
     * @see #setBytes(int)
     */
    public synchronized void setByteLimits(int sentMax, int readMax) {
        setReadBytes(readMax);
        setWriteBytes(sentMax);
    }

    /**
     * Returns the write byte limit.
     * 
     * @return the write byte limit.
     * @see #setByteLimits(int, int)
     */
    public synchronized int getSoTimeout() {
        return writeBytes;
    }

    /**
     * Indicates that raw protocol details will be logged to the log stream.
     * 
     * @param value
     *            true indicates logging is enabled.
     * @see #setLogStream(PrintStream)
     */
    public synchronized void setLogging(boolean value) {
        logger.setLevel((value ? Logger.Level.FINE : Logger.Level.OFF));
    }

    /**
     * Indicates whether logging is currently activated.
     * 
     * @return true if logging is enabled.
     * @see #setLogging(boolean)
     */
    public synchronized boolean isLogging() {
        return (logger.getLevel() != Logger.Level.OFF);
    }

    /**
     * Sets the stream protocol details are logged to. May only be called when not connected.
     * 
     * @param out
     *            the stream to use.
     * @throws NullPointerException
     *             if the specified log stream value is null.
     * @see #setLogging(boolean)
     * @see #getLogStream()
     */
    public synchronized void setLogStream(PrintStream out) {
        Assert.notNull(out);
        ensureDisconnected();
        Logger.Level level = logger.getLevel();
        logger = new Logger(level, out);
        logger.setShowLevel(false);
        logger.setShowTimestamp(false);
    }

    /**
     * Returns the stream protocol details are logged to.
     * 
     * @return the log stream.
     * @see #setLogStream(PrintStream)
     */
    public synchronized PrintStream getLogStream() {
        return logger.getStream();
    }

    /**
     * Changes to a remote directory.
     * 
     * @param path
     *            the directory to change to.
     * @throws NullPointerException
     *             if the specified path is null
     * @throws ClientException
     *             if an error occurs while attempting to change directories.
     */
    public synchronized void changeDirectory(String path) throws ClientException {
        Assert.notNull(path);
        ensureConnected();
        session.makeDirectory(path);
        currentDir = getCurrentDirectory();
        fire(new ChangeEvent(this, currentDir));
    }

    /**
     * Returns the current remote working directory.
     * 
     * @return the current working directory.
     * @throws ClientException
     *             if the directory cannot be extracted from the server reply.
     */
    public synchronized String getCurrentDirectory() throws ClientException {
        ensureConnected();
        String type = session.getSystemType();
        try {
            return type.substring(type.indexOf(EMPTY) + 1, type.lastIndexOf(EMPTY));
        } catch (Exception e) {
            throw new ClientException(messages[1], e);
        }
    }

    /**
     * Enumerates the entries of the specified remote path, parsed with the current entry parser.
     * 
     * @param pathname
     *            the path to a remote directory to list.
     * @return the enumeration of FtpFileEntrys formed from the listing.
     * @throws NullPointerException
     *             if the specified path is null.
     * @throws ClientException
     *             if the listing fails.
     * @see #list()
     * @see #listRaw(String)
     */
    public synchronized Enumeration listEntries(String pathname) throws ClientException {
        StringReader sr = new StringReader(listRaw(pathname));
        BufferedReader br = new BufferedReader(sr);
        Vector entries = new Vector();

        try {
            for (Enumeration filtered = entryParser.parseListing(br); filtered
                    .hasMoreElements();) {
                entries.addElement(filtered.nextElement());
            }

            fire(new ListingEvent2(this, entries.elements()));
            return entries.elements();
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Enumerates the entries of the current working directory.
     * 
     * @return the enumeration of FtpFileEntrys formed from the listing.
     * @throws ClientException
     *             if the listing fails.
     * @see #listEntries(String)
     */
    public synchronized Enumeration list() throws ClientException {
        return listEntries(EMPTY);
    }

    /**
     * Retrieves the raw listing of a remote directory.
     * 
     * @param path
     *            the path to a remote directory to list.
     * @return the listing lines, each followed by a separator.
     * @throws NullPointerException
     *             if the specified path is null.
     * @throws ClientException
     *             if the listing fails.
     * @see #list()
     * @see #listEntries(String)
     */
    public synchronized String listRaw(String path) throws ClientException {
        Assert.notNull(path);
        ensureConnected();
        applyBufferSettings();
        Socket socket = session.openMachineListing(path);
        Vector response = readLines(socket);
        StringBuffer listing = new StringBuffer();
        for (int i = 0; i < response.size(); i++) {
            listing.append(response.elementAt(i)).append(messages[27]);
        }
        return listing.toString();
    }

    /**
     * Returns the entries of the current directory whose names match a regular expression.
     * 
     * @param regex
     *            the filter pattern; an empty or null pattern matches all.
     * @return the matching entries.
     * @throws ClientException
     *             if the listing fails or the pattern is invalid.
     * @see #list()
     */
    public synchronized Enumeration listFiltered(String regex) throws ClientException {
        Regex matcher = compileRegex(regex);
        Vector matched = new Vector();

        for (Enumeration enumeration = listEntries(EMPTY); enumeration.hasMoreElements();) {
            FtpFileEntry entry = (FtpFileEntry) enumeration.nextElement();
            if (matcher.matches(entry.getName())) {
                matched.add(entry);
            }
        }

        return matched.elements();
    }

    /**
     * Retrieves the raw listing of the current working directory.
     * 
     * @return the listing text.
     * @throws ClientException
     *             if the listing fails.
     * @see #listRaw(String)
     */
    public synchronized String listRaw() throws ClientException {
        return listRaw(EMPTY);
    }

    /**
     * Sends an abort request to the session and refreshes the current working directory.
     * 
     * @throws ClientException
     *             if the request fails.
     */
    public synchronized void refresh() throws ClientException {
        ensureConnected();
        session.sendAbort();
        currentDir = getCurrentDirectory();
        fire(new ChangeEvent(this, currentDir));
    }

    public void setLocalHost(String hostname) {
        localHost = hostname;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setProxyHosts(String[] hosts) {
        proxyHosts = hosts;
    }

    public String[] getLocalDirs() {
        return proxyHosts;
    }

    /**
     * If set, a failure to query the remote file size aborts a download.
     * 
     * @param value
     *            the flag to set.
     * @see #isPassiveOnly()
     */
    public synchronized void setPassiveOnly(boolean value) {
        passiveOnly = value;
    }

    /**
     * Returns the value set by {@link #setPassiveOnly(boolean)}.
     * 
     * @return the flag.
     */
    public synchronized boolean isPassiveOnly() {
        return passiveOnly;
    }

    /**
     * Indicates if a given feature is supported by the remote FTP server.
     * 
     * @param feature
     *            the name of the feature to search for.
     * @return true if a reported feature starts with the given name.
     * @see #getFeatures()
     */
    public boolean hasFeature(String feature) {
        boolean supported = false;
        String f = feature.trim();
        try {
            for (Enumeration enumeration = getFeatures(); enumeration.hasMoreElements();) {
                String e = ((String) enumeration.nextElement()).trim();
                if (e.startsWith(f)) {
                    supported = true;
                    break;
                }
            }
        } catch (ClientException e) {
            supported = false;
        }
        return supported;
    }

    /**
     * Returns the features reported by the remote FTP server.
     * 
     * @return the feature lines.
     * @throws ClientException
     *             if the request fails.
     * @see #hasFeature(String)
     */
    public Enumeration getFeatures() throws ClientException {
        RawListing listing = new RawListing();
        listing.load(session);
        return new Vector(Arrays.asList(listing.getLines())).elements();
    }

    /**
     * Sets the modified timestamp for the target path.
     * 
     * @param path
     *            the target file or directory.
     * @param date
     *            the date and time to set.
     * @throws ClientException
     *             if the command fails.
     */
    public synchronized void setModifiedTime(String path, Date date) throws ClientException {
        String dateStr = new SimpleDateFormat(messages[2]).format(date);
        sendCommand(messages[3] + dateStr + " " + path);
    }

    /**
     * Sets the creation timestamp for the target path.
     * 
     * @param path
     *            the target file or directory.
     * @param date
     *            the date and time to set.
     * @throws ClientException
     *             if the command fails.
     */
    public synchronized void setCreatedTime(String path, Date date) throws ClientException {
        String dateStr = new SimpleDateFormat(messages[2]).format(date);
        sendCommand(messages[15] + dateStr + " "
                + path);
    }

    /**
     * Sets the modified timestamp for the target path, formatting the date in a fixed time zone.
     * 
     * @param path
     *            the target file or directory.
     * @param date
     *            the date and time to set.
     * @throws ClientException
     *             if the command fails.
     */
    public synchronized void setModifiedTimeUtc(String path, Date date) throws ClientException {
        TimeZone tz = TimeZone.getTimeZone(messages[4]);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                messages[2]);
        dateFormat.setTimeZone(tz);
        String dateStr = dateFormat.format(date);

        sendCommand(messages[5] + dateStr + " "
                + path);
    }

    /**
     * Returns a remote file's time of last modification.
     * 
     * @param pathname
     *            the path to the remote file.
     * @return the modification date.
     * @throws ClientException
     *             if the command fails or the reply cannot be parsed.
     */
    public synchronized Date getModifiedTime(String pathname) throws ClientException {
        Assert.notNull(pathname);
        ensureConnected();
        String reply = sendCommand(messages[5]
                + pathname);
        StringTokenizer st = new StringTokenizer(reply);
        try {
            st.nextToken();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    messages[2]);
            dateFormat.setTimeZone(TimeZone.getTimeZone(messages[4]));
            return dateFormat.parse(st.nextToken());
        } catch (Exception e) {
            throw new ClientException(reply);
        }
    }

    /**
     * Returns a remote file's length, in bytes.
     * 
     * @param pathname
     *            the path to the remote file.
     * @return the length of the file.
     * @throws ClientException
     *             if the command fails or the reply cannot be parsed.
     */
    public synchronized long getFileSize(String pathname) throws ClientException {
        Assert.notNull(pathname);
        ensureConnected();
        String reply = sendCommand(messages[28] + pathname);
        StringTokenizer st = new StringTokenizer(reply);
        try {
            st.nextToken();
            return Long.parseLong(st.nextToken());
        } catch (Exception e) {
            throw new ClientException(reply);
        }
    }

    /**
     * Specifies the parser used for the remote system's directory listings.
     * 
     * @param parser
     *            the entry parser.
     * @throws NullPointerException
     *             if the specified entry parser value is null.
     * @see #getTransferMode()
     * @see EntryParser
     */
    public synchronized void setEntryParser(EntryParser parser) {
        Assert.notNull(parser);
        entryParser = parser;

    }

    /**
     * Returns the parser used for directory listings.
     * 
     * @return the entry parser.
     * @see #setEntryParser(EntryParser)
     */
    public EntryParser getTransferMode() {
        return entryParser;
    }

    /**
     * Sets the hostname of the remote FTP server. May only be called when not connected.
     * 
     * @param host
     *            the host name.
     * @throws NullPointerException
     *             if the specified hostname is null.
     * @see #getHostName()
     */
    public synchronized void setHost(String host) {
        Assert.notNull(host);
        ensureDisconnected();
        this.host = host;
    }

    /**
     * Returns the hostname of the remote FTP server.
     * 
     * @return the remote FTP host.
     * @see #setHost(String)
     */
    public synchronized String getHostName() {
        return host;
    }

    /**
     * Obtains an input stream for a remote file.
     * 
     * @param path
     *            the remote path to obtain an input stream from.
     * @param start
     *            the offset to begin reading from, if positive.
     * @throws IOException
     *             if the stream cannot be opened.
     * @see #retrieveFile(String)
     */
    public synchronized InputStream retrieveStream(String path, long start) throws IOException {
        Socket socket = null;
        try {
            applyBufferSettings();
            if (start > 0) {
                session.sendSiteCommand(Long.toString(start));
            }

            socket = session.openUpload(path);
            return new SocketInputStream(this, socket);
        } catch (ClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Stores a timeout value. May only be called when not connected.
     * 
     * @param timeout
     *            the value to set; must not be negative.
     * @see #getPort()
     */
    public synchronized void setSoTimeout(int timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[10] + timeout);
        ensureDisconnected();
        this.soTimeout = timeout;
    }

    /**
     * Returns the value set by {@link #setSoTimeout(int)}.
     * 
     * @return the stored timeout.
     */
    public synchronized int getPort() {
        return soTimeout;
    }

    /**
     * Changes to a local directory.
     * 
     * @param dir
     *            the local directory to change to.
     * @throws NullPointerException
     *             if the specified directory is null
     * @throws IllegalArgumentException
     *             if the specified path does not exist or is not a directory.
     * @see #getLocalDirectory()
     * @see #listLocal()
     */
    public synchronized void setLocalDirectory(File dir) {
        Assert.notNull(dir);
        Assert.isTrue(dir.exists(), messages[11] + dir);
        Assert.isTrue(dir.isDirectory(), messages[11] + dir);
        localDirectory = dir;
    }

    /**
     * Returns the local working directory, initializing it if unset.
     * 
     * @return the current local working directory.
     * @see #setLocalDirectory(File)
     * @see #listLocal()
     */
    public synchronized File getLocalDirectory() {
        if (localDirectory == null) {
            initLocalDirectory();
        }
        return localDirectory;
    }

    /**
     * Lists the contents of the local working directory.
     * 
     * @return an enumeration of the local entries.
     * @see #getLocalDirectory()
     * @see #setLocalDirectory(File)
     */
    public synchronized Enumeration listLocal() {
        String localDir = getLocalDirectory().toString();
        return new DiskIterator(localDir, EMPTY, false, true, false);
    }

    /**
     * Obtains a directory listing parsed with the default parser and filtered by a regular
     * expression. This method does not change the current working directory.
     * 
     * @param path
     *            the directory path to list.
     * @param regex
     *            the filter expression; an empty or null pattern matches all.
     * @return the matching entries of the directory listing.
     * @throws ClientException
     *             if a directory listing error occurs.
     * @see #list()
     * @see #listEntries(String)
     */
    public Enumeration listDirectory(String path, String regex) throws ClientException {
        Socket socket = null;
        BufferedReader in = null;

        Regex matcher = compileRegex(regex);

        ensureConnected();
        applyBufferSettings();
        try {
            socket = session.openUniqueStore(path);

            in = new BufferedReader(openReader(dataInput(socket)));

            Vector entries = new Vector();
            for (Enumeration files = defaultTransferMode.parseListing(in); files.hasMoreElements();) {
                FtpFileEntry entry = (FtpFileEntry) files.nextElement();
                if (matcher.matches(entry.getName())) {
                    entries.addElement(entry);
                }
            }

            fire(new ListingEvent2(this, entries.elements()));
            return entries.elements();
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            if (isDataSecured() && (inflater != null)) {
                closeInflater();
            }
            IOTools.close(in);
            IOTools.close(socket);

            releaseSession();
        }
    }

    /**
     * Obtains an unfiltered directory listing.
     * 
     * @param path
     *            the directory path to list.
     * @return the entries of the directory listing.
     * @throws ClientException
     *             if a directory listing error occurs.
     * @see #listDirectory(String, String)
     */
    public Enumeration listDirectory(String path) throws ClientException {
        return listDirectory(path, (String) null);
    }

    /**
     * Returns listing information on a specific file or directory.
     * 
     * @param path
     *            the file/directory entry to obtain information on.
     * @return the entry.
     * @throws ClientException
     *             if the request fails.
     */
    public FtpFileEntry getEntry(String path) throws ClientException {
        FileInfoCommand entry = new FileInfoCommand();
        entry.setPath(path);
        entry.load(session);
        return entry.getEntry();
    }

    /**
     * Returns the type reported by the current transfer strategy.
     * 
     * @return the current transfer type.
     */
    public synchronized int getTransferState() {
        return transferMode.getType();
    }

    /**
     * Enumerates the file names of the specified path.
     * 
     * @param pathname
     *            the path to a remote directory to list.
     * @return the enumeration of name strings.
     * @throws NullPointerException
     *             if the specified path is null.
     * @throws ClientException
     *             if the listing fails.
     * @see #listNames()
     */
    public synchronized Enumeration listNames(String pathname) throws ClientException {
        Assert.notNull(pathname);
        ensureConnected();
        applyBufferSettings();
        Socket socket = session.openNameListing(pathname);
        return readLines(socket).elements();
    }

    /**
     * Enumerates the file names of the current working directory.
     * 
     * @return the enumeration of name strings.
     * @throws ClientException
     *             if the listing fails.
     * @see #listNames(String)
     */
    public synchronized Enumeration listNames() throws ClientException {
        return listNames(EMPTY);
    }

    /**
     * Obtains an OutputStream to the specified remote file.
     * 
     * @param pathname
     *            the path to a remote file to write to.
     * @param start
     *            not used.
     * @param unique
     *            selects the unique store variant.
     * @throws IOException
     *             if the stream cannot be opened.
     * @see #uploadBytes(byte[], String)
     * @see #uploadStream(InputStream, String)
     */
    public synchronized OutputStream storeStream(String pathname, long start, boolean unique)
            throws IOException {
        try {
            applyBufferSettings();
            Socket socket = unique ? session.openNameList(pathname)
                    : session.openDownload(pathname);
            return new SocketOutputStream(this, socket);
        } catch (ClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Sets the address used for passive data connections on the current session.
     * 
     * @param address
     *            the address to use for the data connection.
     * @throws ClientException
     *             if the session rejects the address.
     */
    public void setPassiveAddress(String address) throws ClientException {
        session.setPassiveAddress(address);
    }

    /**
     * Selects how data connections are prepared: if set, passive mode is negotiated; otherwise a
     * data listener is opened with the byte limits.
     * 
     * @param status
     *            the flag to set.
     * @see #isAutoReconnect()
     */
    public synchronized void setAutoReconnect(boolean status) {
        autoReconnect = status;
    }

    /**
     * Returns the value set by {@link #setAutoReconnect(boolean)}.
     * 
     * @return the flag.
     */
    public synchronized boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * Sets the password passed on login. May only be called when not connected.
     * 
     * @param user
     *            the password.
     * @throws NullPointerException
     *             if the specified value is null.
     * @see #getProxyHost()
     */
    public synchronized void setProxyUser(String user) {
        Assert.notNull(user);
        ensureDisconnected();
        proxyUser = user;
    }

    /**
     * Returns the value set by {@link #setProxyUser(String)}.
     * 
     * @return the password passed on login.
     */
    public synchronized String getProxyHost() {
        return proxyUser;
    }

    /**
     * Sets the port of the FTP server. May only be called when not connected.
     * 
     * @param p
     *            the port.
     * @see #getProxyPort()
     */
    public synchronized void setPort(int p) {
        ensureDisconnected();
        port = p;
    }

    /**
     * Returns the port of the FTP server.
     * 
     * @return the port.
     * @see #setPort(int)
     */
    public synchronized int getProxyPort() {
        return port;
    }

    /**
     * Sets the external address used by sessions, applying it to the current session if any.
     * 
     * @param externalHost
     *            the host name or IP.
     * @see #getEncoding()
     */
    public void setProxyHost(String externalHost) {
        proxyHost = externalHost;
        if (session != null) {
            session.setExternalAddress(proxyHost);
        }
    }

    /**
     * Returns the value set by {@link #setProxyHost(String)}.
     * 
     * @return the external address.
     */
    public String getEncoding() {
        return proxyHost;
    }

    /**
     * Sets the protection level of the current session.
     * 
     * @param level
     *            the protection level.
     * @throws ClientException
     *             if the request fails.
     */
    public void setProtectionLevel(char level) throws ClientException {
        session.setProtectionLevel(level);
    }

    /**
     * Returns the code of the last reply, or -1 if none is available.
     * 
     * @return the last reply code.
     */
    public synchronized int getAvailableSlots() {
        try {
            return session.getLastReply().getCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores the value for new sessions and applies it to the current session if any.
     * 
     * @param size
     *            the value.
     */
    public synchronized void setSendBufferSize(int size) {
        sendBufferSize = size;
        if (session != null) {
            session.setPortRangeStart(size);
        }
    }

    /**
     * Stores the value for new sessions and applies it to the current session if any.
     * 
     * @param size
     *            the value.
     */
    public synchronized void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
        if (session != null) {
            session.setPortRangeEnd(size);
        }
    }

    /**
     * Specifies the trusted authorities of the client.
     * 
     * @param store
     *            the trust store.
     * @throws ClientException
     *             if the trust settings cannot be initialized.
     */
    public void setTrustStore(KeyStore store) throws ClientException {
        sslSettings.initTrustManagers(store);
        sslContext = null; // clear out context ensures it will be initialized
        // with the latest trust store
    }

    /**
     * Specifies the trusted authorities from a trust store file.
     * 
     * @param path
     *            The pathname of the trust store file.
     * @param password
     *            The pass phrase used to unlock the store.
     * @throws ClientException
     *             if the trust settings cannot be initialized.
     */
    public void setTrustStore(String path, String password) throws ClientException {
        sslSettings.loadTrustManagers(path, password);
        sslContext = null; // clear out context ensures it will be initialized
        // with the latest trust store
    }

    /**
     * Specifies the trusted authorities from a trust store file of the given type.
     * 
     * @param path
     *            The pathname of the trust store file.
     * @param password
     *            The pass phrase used to unlock the store.
     * @param type
     *            The format of the trust store.
     * @throws ClientException
     *             if the trust settings cannot be initialized.
     */
    public void setTrustStore(String path, String password, String type) throws ClientException {
        sslSettings.setKeyStoreType(type);
        setTrustStore(path, password);
    }

    /**
     * Sets the host verification flag used by sessions, applying it to the current session if
     * any.
     * 
     * @param x
     *            the flag to set.
     * @see #setPassiveAddress(String)
     */
    public void setAutoPassiveMode(boolean x) {
        this.autoPassiveMode = x;
        if (session != null) {
            session.setVerifyingHost(x);
        }
    }

    /**
     * Returns the value set by {@link #setAutoPassiveMode(boolean)}.
     * 
     * @return the flag.
     */
    public boolean isAutoPassiveMode() {
        return autoPassiveMode;
    }

    /**
     * Requests the system description from the remote server.
     * 
     * @return the server reply text.
     * @throws ClientException
     *             if the request fails.
     */
    public synchronized String getSystemInfo() throws ClientException {
        ensureConnected();

        return session.getHelpText();
    }

    /**
     * Sets the connect timeout in milliseconds. May only be called when not connected.
     * 
     * @param timeout
     *            the timeout value to be used during socket connection.
     * @throws IllegalArgumentException
     *             if the timeout value is negative
     * @see #getTimeout()
     */
    public synchronized void setTimeout(int timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[25] + timeout);
        ensureDisconnected();
        this.timeout = timeout;
    }

    /**
     * Returns the connect timeout in milliseconds.
     * 
     * @return the current timeout
     * @see #setTimeout(int)
     */
    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * Sets the username used on login. May only be called when not connected.
     * 
     * @param user
     *            the username.
     * @throws NullPointerException
     *             if the specified username is null.
     * @see #getUserName()
     */
    public synchronized void setUserName(String user) {
        Assert.notNull(user);
        ensureDisconnected();
        this.user = user;
    }

    /**
     * Returns the username used on login.
     * 
     * @return the remote FTP user.
     * @see #setUserName(String)
     */
    public synchronized String getUserName() {
        return user;
    }

    public synchronized void setExtendedPassive(boolean value) {
        session.setExtendedPassive(value);
    }

    public synchronized boolean isSecure() {
        return session.isExtendedPassive();
    }

    /**
     * Sets the character encoding used for text data streams. If unset, the platform default
     * encoding is used.
     * 
     * @param enc
     *            the encoding identifier.
     * @see #getProxyUserName()
     */
    public void setEncoding(String enc) {
        encoding = enc;
    }

    /**
     * Returns the character encoding set by {@link #setEncoding(String)}.
     * 
     * @return the encoding.
     */
    public String getProxyUserName() {
        return encoding;
    }

    /**
     * Sets the SSL session handler.
     * 
     * @param handler
     *            the handler.
     * @see #getEventListener()
     */
    public void setEventListener(SslSessionHandler handler) {
        setListener(handler);
    }

    /**
     * Sets the SSL session handler.
     * 
     * @param handler
     *            the handler; must not be null.
     */
    public void setListener(SslSessionHandler handler) {
        Assert.notNull(handler);
        listener = handler;
    }

    /**
     * Returns the SSL session handler.
     * 
     * @return the current handler.
     * @see #setEventListener(SslSessionHandler)
     */
    public SslSessionHandler getEventListener() {
        return listener;
    }

    /**
     * Registers the supplied listener with this client.
     * 
     * @param target
     *            client event listener
     * @throws NullPointerException
     *             if the specified listener is null.
     */
    public void addListener(InetEventListener target) {
        Assert.notNull(target);
        LinkedList listeners = (LinkedList) (eventListeners.clone());
        listeners.add(target);

        synchronized (this) {
            eventListeners = listeners;
        }
    }

    /**
     * Sends a command built from the two supplied parts.
     * 
     * @param cmd
     *            the first part.
     * @param args
     *            the second part.
     * @throws ClientException
     *             if the command fails.
     */
    public synchronized void sendPairCommand(String cmd, String args) throws ClientException {
        sendCommand(messages[24] + cmd + messages[23]
                + EMPTY + args + "");
    }

    /**
     * Compares the checksum of a local file with the one reported by the server.
     * 
     * @param local
     *            the local file.
     * @param remote
     *            the remote file.
     * @return true if the checksums match.
     * @throws ClientException
     *             if a checksum cannot be obtained.
     */
    public synchronized boolean verifyChecksum(File local, String remote) throws ClientException {
        InputStream in = null;
        try {
            in = new FileInputStream(local);
            return matchesChecksum(in, remote);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Compares the checksum of the given bytes with the one reported by the server.
     * 
     * @param data
     *            the bytes to hash.
     * @param remote
     *            the remote file.
     * @return true if the checksums match.
     * @throws ClientException
     *             if a checksum cannot be obtained.
     */
    public synchronized boolean verifyChecksum(byte[] data, String remote) throws ClientException {
        return matchesChecksum(new ByteArrayInputStream(data), remote);
    }

    /**
     * Checks that a session is open and shuts it down.
     * 
     * @throws ClientException
     *             if the shutdown fails.
     */
    public void checkConnected() throws ClientException {
        ensureConnected();
        session.shutdown();
    }

    /**
     * Opens a new session and logs in.
     * 
     * @throws ClientException
     *             if the session cannot be opened.
     * @see #openSession(boolean)
     */
    public synchronized void reconnect() throws ClientException {
        openSession(true);
    }

    /**
     * Opens a new session, closing any existing one, and optionally logs in.
     * 
     * @param login
     *            true to log in after connecting.
     * @throws ClientException
     *             if a connection error occurs.
     */
    public synchronized void openSession(boolean login) throws ClientException {
        if (isLoggedIn()) {
            closeSession();
        }

        ConnectionParameters connParams = null;
        if (proxyHostName == null) {
            connParams = new ConnectionParameters(host, port, timeout);
        } else {
            connParams = new ConnectionParameters(host, port, timeout, proxyHostName, proxyPort,
                    proxyUsername, proxyPassword2, proxyType);
        }

        SSLContext sslContext;
        if (this.sslContext != null) {
            sslContext = this.sslContext;
        } else {
            sslContext = sslSettings.createContext();
        }

        session = socketFactory.createSession(this, connParams, sslContext, proxyHosts, logger);
        session.tunnelHost = null;
        session.setPortRangeStart(sendBufferSize);
        session.setPortRangeEnd(receiveBufferSize);

        if (proxyHost != null) {
            session.setExternalAddress(proxyHost);
        }
        fire(new TextEvent(this, host));

        if (login) {
            login();
        }

        try {
            currentDir = getCurrentDirectory();
        } catch (Exception e) {
        }

        if (secure) {
            enableSecureData();
        } else {
            dataSecured = false;
        }
    }

    /**
     * Applies the structure request to the given remote path, or, if recursive, to its contents
     * first and then to the path itself.
     * 
     * @param pathname
     *            the remote path.
     * @param recursive
     *            true to process the directory tree.
     * @throws ClientException
     *             if a request fails.
     * @see #setMode(String)
     * @see #processMatching(String)
     */
    public synchronized void selectDirectory(String pathname, boolean recursive)
            throws ClientException {
        Assert.notNull(pathname);
        ensureConnected();

        if (recursive) {
            processDirectory(pathname);
        } else {
            session.setStructure(pathname);
            fire(new LinkEvent(this, pathname, currentDir));
        }
    }

    /**
     * Applies the structure request to the given remote path.
     * 
     * @param pathname
     *            the remote path.
     * @throws ClientException
     *             if the request fails.
     * @see #setMode(String)
     * @see #processMatching(String)
     */
    public synchronized void selectDirectory(String pathname) throws ClientException {
        selectDirectory(pathname, false);
    }

    public synchronized void setMode(String mode) throws ClientException {
        Assert.notNull(mode);
        ensureConnected();
        session.setMode(mode);
        fire(new LoginEvent(this, mode, currentDir));
    }

    /**
     * Quits and closes the session if it is open.
     */
    public synchronized void closeSession() {
        if (!isLoggedIn()) {
            return;
        }

        try {
            session.quietQuit();
        } catch (Exception e1) {
        }

        session.disconnect();
        fire(new StatusEvent3(this, host));
    }

    /**
     * Retrieves a remote file into the given output stream.
     * 
     * @param out
     *            the output stream to populate.
     * @param pathname
     *            the path to a remote file to download.
     * @throws ClientException
     *             if the transfer fails.
     * @see #retrieveStream(String,long)
     */
    public synchronized void retrieve(OutputStream out, String pathname) throws ClientException {
        retrieveTo(out, pathname, 0);
    }

    /**
     * Downloads a remote file into the local working directory.
     * 
     * @param path
     *            the local file name.
     * @param localName
     *            the path to the remote file.
     * @return the local file.
     * @throws ClientException
     *             if the transfer fails; an empty local file is then deleted.
     */
    public synchronized File retrieveFile(String path, String localName) throws ClientException {
        File file = new File(getLocalDirectory(), path);
        OutputStream out = openOutputStream(file);
        try {
            retrieve(out, localName);
        } catch (ClientException e) {
            // delete only 0 byte files
            if (file.length() == 0) {
                file.delete();
            }
            throw e;
        } finally {
            IOTools.close(out);
        }
        return file;
    }

    /**
     * Downloads a remote file into the local working directory under the same name.
     * 
     * @param path
     *            the path to the remote file.
     * @return the local file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized File retrieveFile(String path) throws ClientException {
        return retrieveFile(path, path);
    }

    /**
     * Downloads the remote directory tree at the given path into the local working directory.
     * 
     * @param pathname
     *            the path to the remote directory
     * @throws ClientException
     *             if a transfer fails.
     * @see #retrieveFile(String)
     * @see #retrieveFiles(Enumeration)
     * @see #retrieveMatching(String)
     */
    public synchronized void downloadTree(String pathname) throws ClientException {
        Assert.notNull(pathname);
        ensureConnected();
        String remote = currentDir;
        changeDirectory(pathname);
        File local = getLocalDirectory();

        try {
            String localDir = normalizePath(pathname);
            if (!localDir.equals(ROOT)) {
                setLocalDirectory(ensureLocalDirectory(localDir));
            }

            Enumeration directory = list();
            while (directory.hasMoreElements() && !isAborted()) {
                FtpFileEntry entry = (FtpFileEntry) directory.nextElement();
                // recursively iterate into all directories
                if (!entry.isDirectory()) {
                    retrieveFile(checkEntryName(entry.getName()));
                } else if (!isRoot(entry)) {
                    downloadTree(checkEntryName(entry.getName()));
                }
            }
        } finally {
            changeDirectory(remote);
            setLocalDirectory(local);
        }
    }

    /**
     * Downloads a remote directory tree, reconnecting and retrying on failure.
     * 
     * @param pathname
     *            the remote directory to download.
     * @param maxRetries
     *            the number of retries.
     * @param caching
     *            true to verify checksums of downloaded files.
     * @see #downloadTree(String)
     */
    public synchronized void downloadWithRetry(
            String pathname,
            int maxRetries,
            boolean caching) throws ClientException {
        downloadWithRetry(pathname, maxRetries, 0, caching);
    }

    /**
     * Downloads a remote directory tree, reconnecting and retrying on failure.
     * 
     * @param pathname
     *            the remote directory to download.
     * @param retries
     *            the number of retries.
     * @param retryDelay
     *            the time in seconds to wait before a retry.
     * @param caching
     *            true to verify checksums of downloaded files.
     * @see #downloadTree(String)
     */
    public synchronized void downloadWithRetry(
            String pathname,
            int retries,
            int retryDelay,
            boolean caching) throws ClientException {
        Assert.notNull(pathname);
        ensureConnected();
        String remote = currentDir;
        changeDirectory(pathname);
        File local = getLocalDirectory();

        String localDir = normalizePath(pathname);
        if (!localDir.equals(ROOT)) {
            setLocalDirectory(ensureLocalDirectory(localDir));
        }

        boolean success = false;
        Vector remoteFiles = listPathsRecursive(pathname);
        createLocalDirs(listFilesRecursive(pathname), new File(pathname));
        String remotePath = currentDir;
        File localDirectory = getLocalDirectory();
        for (int i = 0; i <= retries && !isAborted(); i++) {
            try {
                downloadQueue(remotePath, localDirectory, caching, remoteFiles);
                success = true;
            } catch (Exception e) {
                if (i >= retries) {
                    throw new ClientException(e.getMessage());
                }
                if (i < retries) {
                    try {
                        Thread.sleep(retryDelay * 1000);
                    } catch (InterruptedException ie) {
                    }
                }
                closeSession();
                reconnect();
            }
            if (success) {
                changeDirectory(remote);
                setLocalDirectory(local);
                break;
            }
        }
    }

    private void downloadQueue(
            String remotePath,
            File localPath,
            boolean caching,
            Vector remoteFiles) throws IOException, ClientException {
        File remote = new File(remotePath);
        while (remoteFiles.size() > 0 && !isAborted()) {
            changeDirectory(remotePath);
            setLocalDirectory(localPath);
            String path = (String) remoteFiles.elementAt(0);
            File file = new File(path);
            String relative = FileTools.getRelativePath(remote, file);
            if (relative != null && !relative.equals(EMPTY)) {
                changeDirectory(relative);
                setLocalDirectory(ensureLocalDirectory(checkEntryName(relative)));
            }

            retrieveFile(checkEntryName(file.getName()));

            File localFile = new File(getLocalDirectory() + EMPTY
                    + file.getName());
            if ((localFile.length() > 0) && caching && hasFeature(messages[14])) {
                String checksumName = currentDir;
                if (!checksumName.endsWith(EMPTY)
                        && !checksumName.endsWith(EMPTY)) {
                    checksumName += EMPTY;
                }
                checksumName += file.getName();

                if (!verifyChecksum(localFile, checksumName)) {
                    throw new ClientException(messages[16]);
                }
            }
            remoteFiles.remove(0);
        }
    }

    /**
     * Sets the abort flag; running tree and batch operations stop at their next step.
     */
    public void abort() {
        aborted = true;
    }

    /**
     * Returns the abort flag.
     * 
     * @return the abort value.
     */
    public boolean isAborted() {
        return aborted;
    }

    /**
     * Notifies listeners and sends the given command.
     * 
     * @param cmd
     *            the command to execute.
     * @throws ClientException
     *             if the command fails.
     * @return The reply text from the remote FTP server.
     */
    public synchronized String executeCommand(String cmd) throws ClientException {
        Assert.notNull(cmd);
        ensureConnected();
        fire(new StatusEvent(this, cmd));
        return sendCommand(cmd);
    }

    /**
     * Sends the given command.
     * 
     * @param cmd
     *            the command to execute.
     * @throws ClientException
     *             if the command fails.
     * @return The reply text from the remote FTP server.
     */
    public synchronized String sendCommand(String cmd) throws ClientException {
        Assert.notNull(cmd);
        ensureConnected();

        return session.sendCommand(cmd).toString();
    }

    /**
     * Logs in with the configured credentials, selects a listing parser and sets transfer
     * state 2.
     * 
     * @throws ClientException
     *             if authentication is unsuccessful.
     * @see #openSession(boolean)
     */
    public void login() throws ClientException {
        socketFactory.applyConnectionSettings(session, user, proxyUser, proxyPassword);
        initParser();
        disconnect();
    }

    /**
     * Sends the allocation request for the given name.
     * 
     * @param nbytes
     *            the request argument.
     * @throws ClientException
     *             if the request fails.
     */
    public synchronized void setAllocation(String nbytes) throws ClientException {
        Assert.notNull(nbytes);
        ensureConnected();
        session.setAllocation(nbytes);
        fire(new RenameEvent(this, nbytes, currentDir));
    }

    /**
     * Creates one or more remote directories along the given path.
     * 
     * @param dirs
     *            the directory path.
     * @throws ClientException
     *             if a directory cannot be created or entered.
     */
    public synchronized void makeDirectories(String dirs) throws ClientException {
        String tmp = currentDir;
        if (dirs.indexOf(tmp) == 0) {
            dirs = dirs.substring(tmp.length());
        }

        StringTokenizer st = new StringTokenizer(dirs, EMPTY);
        while (st.hasMoreElements()) {
            String name = (String) st.nextElement();
            try {
                changeDirectory(name);
            } catch (ClientException e) {
                setAllocation(name);
                changeDirectory(name);
            }
        }
        changeDirectory(tmp);
    }

    /**
     * Creates the specified directory and any missing parents in the local working directory.
     * 
     * @param path
     *            the path to create.
     * @return the directory.
     * @throws NullPointerException
     *             if the specified pathname is null.
     * @see #getLocalDirectory()
     */
    public synchronized File ensureLocalDirectory(String path) {
        Assert.notNull(path);
        File dir = new File(getLocalDirectory(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * For each entry of the current directory matching the pattern, applies
     * {@link #selectDirectory(String)} to directories and {@link #setMode(String)} to files.
     * 
     * @param regex
     *            the filter pattern.
     * @throws ClientException
     *             if a request fails.
     * @see #setMode(String)
     * @see #selectDirectory(String)
     */
    public synchronized void processMatching(String regex) throws ClientException {
        Regex matcher = compileRegex(regex);

        Enumeration enumeration = list();
        while (enumeration.hasMoreElements() && !isAborted()) {
            FtpFileEntry entry = (FtpFileEntry) enumeration.nextElement();
            String name = entry.getName();
            if (matcher.matches(name)) {
                if (entry.isDirectory()) {
                    selectDirectory(name);
                } else {
                    setMode(name);
                }

            }
        }
    }

    /**
     * Retrieves the files named by an enumeration.
     * 
     * @param filenames
     *            the files to download.
     * @throws ClientException
     *             if a transfer fails.
     * @see #retrieveFile(String)
     */
    public synchronized void retrieveFiles(Enumeration filenames) throws ClientException {
        while (filenames.hasMoreElements() && !isAborted()) {
            String path = filenames.nextElement().toString();
            if (path != null) {
                retrieveFile(path);
            }
        }
    }

    /**
     * Retrieves the files in the current working directory matching a regular expression.
     * 
     * @param regex
     *            the regular expression to filter on.
     * @throws ClientException
     *             if a transfer fails.
     * @see #listEntries(String)
     */
    public synchronized void retrieveMatching(String regex) throws ClientException {
        Regex matcher = compileRegex(regex);

        Enumeration directory = list();
        while (directory.hasMoreElements() && !isAborted()) {
            FtpFileEntry entry = (FtpFileEntry) directory.nextElement();
            String filename = entry.getName();
            if (!entry.isDirectory() && matcher.matches(filename)) {
                retrieveFile(checkEntryName(filename));
            }
        }
    }

    /**
     * Uploads the files whose local names are given by an enumeration of strings.
     * 
     * @param filenames
     *            the names of files to upload.
     * @throws ClientException
     *             if a transfer fails.
     */
    public synchronized void uploadFiles(Enumeration filenames) throws ClientException {
        while (filenames.hasMoreElements() && !isAborted()) {
            String path = (String) filenames.nextElement();
            if (path != null) {
                uploadFile(path);
            }
        }
    }

    /**
     * Uploads the entries of the local working directory whose names match a regular expression.
     * 
     * @param regex
     *            the regular expression to filter on.
     * @throws ClientException
     *             if a transfer fails.
     * @see #retrieveMatching(String)
     */
    public synchronized void uploadMatching(String regex) throws ClientException {
        Regex matcher = compileRegex(regex);

        File[] directory = getLocalDirectory().listFiles();
        for (int i = 0; i < directory.length && !isAborted(); i++) {
            String filename = directory[i].getName();
            if (matcher.matches(filename)) {
                uploadFile(directory[i]);
            }
        }
    }

    /**
     * Requests the status of the connection.
     * 
     * @return the server reply text.
     * @throws ClientException
     *             if the request fails.
     */
    public synchronized String getStatusText() throws ClientException {
        ensureConnected();
        return session.sendStatus().toString();
    }

    /**
     * Reads the next reply from the session.
     * 
     * @return the reply text.
     * @throws ClientException
     *             if no reply can be read.
     */
    public String getReplyText() throws ClientException {
        return session.readReply().toString();
    }

    /**
     * Removes the supplied listener from this client.
     * 
     * @param target
     *            client event listener.
     */
    public void removeListener(InetEventListener target) {
        LinkedList listeners = (LinkedList) (eventListeners.clone());
        listeners.remove(target);

        synchronized (this) {
            this.eventListeners = listeners;
        }

    }

    /**
     * Sends the two-argument login request on the current session.
     * 
     * @param user
     *            the first argument.
     * @param password
     *            the second argument.
     * @throws ClientException
     *             if the request fails.
     * @throws NullPointerException
     *             if any parameter is null.
     */
    public synchronized void authenticate(String user, String password) throws ClientException {
        Assert.notNull(user);
        Assert.notNull(password);
        ensureConnected();
        session.login(user, password);
        fire(new FileOperationEvent(this, user, password, currentDir));
    }

    /**
     * Resets the abort flag.
     */
    public void clearAbort() {
        aborted = false;
    }

    /**
     * Continues to retrieve a remote file from the given offset into the local file of the same
     * name.
     * 
     * @param pathname
     *            the path to the remote file.
     * @param point
     *            the offset to resume from.
     * @return the local file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized File resumeFile(String pathname, long point) throws ClientException {
        return resumeFile(pathname, pathname, point);
    }

    /**
     * Continues to retrieve a remote file from the given offset. The data is downloaded to a
     * temporary file and then written into the local file at the offset.
     * 
     * @param path
     *            the local file name.
     * @param remotePath
     *            the path on the remote server.
     * @param point
     *            the offset to resume from.
     * @return the local file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized File resumeFile(String path, String remotePath, long point)
            throws ClientException {
        // if we're restarting at 0, just go straight from the transfer
        if (point == 0) {
            return retrieveFile(path, remotePath);
        }
        File localFile = new File(getLocalDirectory(), path);
        File tmpFile = new File(System.currentTimeMillis() + messages[6]);
        FileOutputStream out = null;
        RandomAccessFile raf = null;
        BufferedInputStream bin = null;
        try {
            out = new FileOutputStream(tmpFile);
            retrieveTo(out, remotePath, point);

            raf = new RandomAccessFile(localFile, messages[7]);
            raf.seek(point);

            bin = new BufferedInputStream(new FileInputStream(tmpFile));
            byte[] buffer = new byte[bufferSize];
            for (int i = bin.read(buffer); i != -1; i = bin.read(buffer)) {
                raf.write(buffer, 0, i);
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            IOTools.close(out);
            IOTools.close(bin);
            closeQuietly(raf);
            tmpFile.delete();
        }

        return localFile;
    }

    /**
     * Uploads a local file from the given offset under its own name.
     * 
     * @param local
     *            the file to be uploaded.
     * @param start
     *            the position in the file to start from.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadFile(File,String,long)
     */
    public synchronized void uploadFile(File local, long start) throws ClientException {
        uploadFile(local, local.getName(), start);
    }

    /**
     * Uploads a local file from the given offset.
     * 
     * @param local
     *            the file to be uploaded.
     * @param remoteFile
     *            the name of the remote file.
     * @param start
     *            the position in the file to start from.
     * @throws ClientException
     *             if the transfer fails.
     * @see #resumeUpload(String,long)
     * @see #resumeUpload(String,String,long)
     */
    public synchronized void uploadFile(File local, String remoteFile, long start)
            throws ClientException {
        Assert.notNull(local);
        ensureConnected();
        long size = local.length() - start;
        InputStream in = openInputStream(local);
        Socket socket = null;
        OutputStream out = null;
        try {
            in.skip(start);

            applyBufferSettings();

            session.sendSiteCommand(Long.toString(start));
            socket = session.openDownload(remoteFile);
            out = socket.getOutputStream();
            transferData(in, out, remoteFile, size, start);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
            IOTools.close(out);
            IOTools.close(socket);

            releaseSession();
        }
    }

    /**
     * Uploads a file of the local working directory from the given offset under the same name.
     * 
     * @param localFile
     *            the name of the local file.
     * @param start
     *            the position in the file to start from.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadFile(File,String,long)
     */
    public synchronized void resumeUpload(String localFile, long start) throws ClientException {
        resumeUpload(localFile, localFile, start);
    }

    /**
     * Uploads a file of the local working directory from the given offset.
     * 
     * @param path
     *            the name of the local file.
     * @param remotePath
     *            the path to the remote file.
     * @param start
     *            the position in the file to start from.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadFile(File,String,long)
     */
    public synchronized void resumeUpload(String path, String remotePath, long start)
            throws ClientException {
        File in = new File(getLocalDirectory(), path);
        uploadFile(in, remotePath, start);
    }

    /**
     * Uploads a local file, or, if it is not a file, the directory tree.
     * 
     * @param in
     *            the local file.
     * @param remoteFile
     *            the name of the remote file.
     * @param unique
     *            selects the unique store variant.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadDirectory(File)
     */
    public synchronized void uploadFile(File in, String remoteFile, boolean unique)
            throws ClientException {
        if (!in.isFile()) {
            uploadDirectory(in);
        } else {
            InputStream istream = openInputStream(in);
            try {
                transferString(istream, remoteFile, unique, in.length(), 0, false);
            } finally {
                IOTools.close(istream);
            }
        }
    }

    /**
     * Uploads a local file under its own name.
     * 
     * @param localFile
     *            the local file.
     * @param unique
     *            selects the unique store variant.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadFile(File,String,boolean)
     */
    public synchronized void uploadFile(File localFile, boolean unique) throws ClientException {
        uploadFile(localFile, localFile.getName(), unique);
    }

    /**
     * Uploads a local file under the given remote name.
     * 
     * @param localFile
     *            the local file.
     * @param remoteFile
     *            the name of the remote file.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadFile(File,String,boolean)
     */
    public synchronized void uploadFile(File localFile, String remoteFile) throws ClientException {
        uploadFile(localFile, remoteFile, false);
    }

    public synchronized void uploadFile(File localFile) throws ClientException {
        uploadFile(localFile, false);
    }

    /**
     * Uploads a local file under its name with the given suffix appended and, unless aborted,
     * then sends {@link #setMode(String)} and {@link #authenticate(String, String)} with the
     * names, ignoring their errors. Without a suffix the file is uploaded under its own name.
     * 
     * @param suffix
     *            the suffix added to the remote name.
     * @param localFile
     *            the local file.
     * @throws ClientException
     *             if the transfer fails.
     * @see #uploadFile(File,String)
     */
    public synchronized void uploadWithSuffix(String suffix, File localFile) throws ClientException {
        String remoteFile;
        if (StringTools.isValidString(suffix)) {
            if (suffix.startsWith(EMPTY)) {
                remoteFile = localFile.getName() + suffix;
            } else {
                remoteFile = localFile.getName() + EMPTY + suffix;
            }
            uploadFile(localFile, remoteFile);
            if (!aborted) {
                String type = localFile.getName();
                try {
                    setMode(type);
                } catch (ClientException e1) {
                }
                try {
                    authenticate(remoteFile, type);
                } catch (ClientException e) {
                }
            }
        } else {
            uploadFile(localFile, false);
        }
    }

    /**
     * Uploads a file of the local working directory under the given remote name.
     * 
     * @param localFile
     *            the name of the local file.
     * @param remoteFile
     *            the name of the remote file.
     * @param unique
     *            selects the unique store variant.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadFile(String localFile, String remoteFile, boolean unique)
            throws ClientException {
        uploadFile(new File(getLocalDirectory(), localFile), remoteFile, unique);
    }

    /**
     * Uploads a file of the local working directory under the given remote name.
     * 
     * @param localFile
     *            the name of the local file.
     * @param remoteFile
     *            the name of the remote file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadFile(String localFile, String remoteFile)
            throws ClientException {
        uploadFile(localFile, remoteFile, false);
    }

    /**
     * Uploads a file of the local working directory under the same name.
     * 
     * @param localFile
     *            the name of the local file.
     * @param unique
     *            selects the unique store variant.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadFile(String localFile, boolean unique) throws ClientException {
        uploadFile(localFile, localFile, unique);
    }

    /**
     * Uploads a file of the local working directory under the same name.
     * 
     * @param localFile
     *            the name of the local file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadFile(String localFile) throws ClientException {
        uploadFile(localFile, false);
    }

    /**
     * Uploads a byte array to the remote server.
     * 
     * @param obj
     *            the byte array to be uploaded.
     * @param remoteFile
     *            the name of the remote file.
     * @param unique
     *            selects the unique store variant.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadBytes(byte[] obj, String remoteFile, boolean unique)
            throws ClientException {
        transferString(new ByteArrayInputStream(obj), remoteFile, unique, obj.length, 0, false);
    }

    /**
     * Uploads a byte array to the remote server.
     * 
     * @param obj
     *            the byte array to be uploaded.
     * @param remoteFile
     *            the name of the remote file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadBytes(byte[] obj, String remoteFile) throws ClientException {
        uploadBytes(obj, remoteFile, false);
    }

    /**
     * Uploads an input stream to the remote server.
     * 
     * @param in
     *            the input stream to be uploaded.
     * @param remoteFile
     *            the name of the remote file.
     * @param unique
     *            selects the unique store variant.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadStream(InputStream in, String remoteFile, boolean unique)
            throws ClientException {
        int size = -1;
        try {
            size = in.available();
        } catch (IOException e) {
            // size unknown - continue
        }
        transferString(in, remoteFile, unique, size, 0, false);
    }

    /**
     * Uploads an input stream to the remote server.
     * 
     * @param in
     *            the input stream to be uploaded.
     * @param remoteFile
     *            the name of the remote file.
     * @throws ClientException
     *             if the transfer fails.
     */
    public synchronized void uploadStream(InputStream in, String remoteFile)
            throws ClientException {
        uploadStream(in, remoteFile, false);
    }

    /**
     * Uploads a local directory tree into a remote directory of the same name.
     * 
     * @param local
     *            the local directory.
     * @throws ClientException
     *             if a transfer fails.
     * @throws IllegalArgumentException
     *             if the specified path is not an existing directory.
     */
    public synchronized void uploadDirectory(File local) throws ClientException {
        uploadDirectory(local, null);
    }

    /**
     * Uploads a local directory tree into a remote directory of the same name.
     * 
     * @param local
     *            the local directory.
     * @param suffix
     *            the remote file suffix.
     * @throws ClientException
     *             if a transfer fails.
     * @throws IllegalArgumentException
     *             if the specified path is not an existing directory.
     * @see #uploadWithSuffix(String, File)
     */
    public synchronized void uploadDirectory(File local, String suffix) throws ClientException {
        Assert.notNull(local);
        Assert.isTrue(local.isDirectory(), messages[11] + local);
        Assert.isTrue(local.exists(), messages[11] + local);

        try {
            setAllocation(local.getName());
        } catch (ClientException e) {
        }

        String cwd = currentDir;
        changeDirectory(local.getName());
        File localCwd = getLocalDirectory();
        setLocalDirectory(local);

        try {
            Enumeration directory = listLocal();
            while (directory.hasMoreElements() && !isAborted()) {
                File file = (File) directory.nextElement();
                if (file.isFile()) {
                    uploadWithSuffix(suffix, file);
                } else if (!isRoot(file)) {
                    uploadDirectory(file, suffix);
                }
            }
        } finally {
            changeDirectory(cwd);
            setLocalDirectory(localCwd);
        }
    }

    /**
     * Uploads a local directory tree, reconnecting and retrying on failure.
     * 
     * @param path
     *            the local directory.
     * @param maxRetries
     *            the number of retries.
     * @param caching
     *            true to verify checksums of uploaded files.
     * @throws ClientException
     *             if all attempts fail.
     * @see #uploadDirectory(File)
     */
    public synchronized void uploadTree(
            File path,
            int maxRetries,
            boolean caching) throws ClientException {
        uploadTree(path, maxRetries, caching, null);
    }

    /**
     * Uploads a local directory tree, reconnecting and retrying on failure.
     * 
     * @param path
     *            the local directory.
     * @param maxRetries
     *            the number of retries.
     * @param caching
     *            true to verify checksums of uploaded files.
     * @param suffix
     *            the remote file suffix.
     * @throws ClientException
     *             if all attempts fail.
     * @see #uploadDirectory(File, String)
     */
    public synchronized void uploadTree(
            File path,
            int maxRetries,
            boolean caching,
            String suffix) throws ClientException {
        uploadTree(path, maxRetries, 0, caching, suffix);
    }

    /**
     * Uploads a local directory tree, reconnecting and retrying on failure.
     * 
     * @param path
     *            the local directory.
     * @param maxRetries
     *            the number of retries.
     * @param retryDelay
     *            the delay in seconds before a retry.
     * @param caching
     *            true to verify checksums of uploaded files.
     * @param suffix
     *            the remote file suffix.
     * @throws ClientException
     *             if all attempts fail.
     * @throws IllegalArgumentException
     *             if the specified path is not an existing directory.
     * @see #uploadDirectory(File, String)
     */
    public synchronized void uploadTree(
            File path,
            int maxRetries,
            int retryDelay,
            boolean caching,
            String suffix) throws ClientException {
        Assert.notNull(path);
        Assert.isTrue(path.isDirectory(), messages[11] + path);
        Assert.isTrue(path.exists(), messages[11] + path);

        String cwd = currentDir;

        try {
            setAllocation(path.getName());
        } catch (ClientException e) {
        }

        changeDirectory(path.getName());
        File localCwd = getLocalDirectory();
        setLocalDirectory(path);

        boolean success = false;
        Vector uploadFiles = FileTools.listFiles(path);
        createRemoteDirs(FileTools.getEmptyDirList(path), path, currentDir);
        String remotePath = currentDir;
        for (int i = 0; i <= maxRetries && !isAborted(); i++) {
            try {
                uploadEntries(remotePath, caching, suffix, uploadFiles, path);
                success = true;
            } catch (Exception e) {
                if (i >= maxRetries) {
                    throw new ClientException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ie) {
                }
                closeSession();
                reconnect();
            }
            if (success) {
                changeDirectory(cwd);
                setLocalDirectory(localCwd);
                break;
            }
        }
    }

    private void uploadEntries(
            String remotePath,
            boolean remoteResume,
            String suffix,
            Vector uploadFiles,
            File local) throws ClientException, IOException {
        while (uploadFiles.size() > 0 && !isAborted()) {
            String path = (String) uploadFiles.elementAt(0);
            File file = new File(path);
            String relative = FileTools.getRelativePath(local, file);
            String newRemote = remotePath;
            if (relative != null && !relative.equals(EMPTY)) {
                newRemote = joinPath(remotePath, relative);
                try {
                    changeDirectory(newRemote);
                } catch (Exception e) {
                    changeDirectory(remotePath);
                    createRemoteDirectory(relative);
                }
            } else if (!isSamePath(currentDir, remotePath)) {
                changeDirectory(remotePath);
            }

            if (file.isFile()) {
                uploadWithSuffix(suffix, file);

                if ((file.length() > 0) && remoteResume && hasFeature(messages[14])) {
                    String checksumName = currentDir;
                    if (!checksumName.endsWith(EMPTY)
                            && !checksumName.endsWith(EMPTY)) {
                        checksumName += EMPTY;
                    }
                    checksumName += file.getName();

                    if (!verifyChecksum(file, checksumName)) {
                        throw new ClientException(messages[16]);
                    }
                }
            }
            uploadFiles.remove(path);
        }
    }

    private String joinPath(String parent, String child) {
        String current = EMPTY;
        if (parent.endsWith(EMPTY)) {
            current = parent + child;
        } else {
            current = parent + EMPTY + child;
        }
        return current;
    }

    private boolean isSamePath(String path1, String path2) {
        if (path1.equals(path2)) {
            return true;
        } else if (path1.endsWith(EMPTY) && !path2.endsWith(EMPTY)) {
            path1 = path1.substring(0, path1.lastIndexOf(EMPTY));
            if (path1.equals(path2)) {
                return true;
            }
        } else if (path2.endsWith(EMPTY) && !path1.endsWith(EMPTY)) {
            path2 = path2.substring(0, path2.lastIndexOf(EMPTY));
            if (path2.equals(path1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads the local file at the given path in text mode and returns the reply line
     * matching its name.
     * 
     * @param path
     *            the local file.
     * @return the matching reply text.
     * @throws ClientException
     *             if the transfer fails.
     * @see #readText(InputStream,String)
     */
    public synchronized String readText(String path) throws ClientException {
        return readText(new File(path));
    }

    public synchronized String readText(String path, boolean writeStream) throws ClientException {
        return readText(new File(path), writeStream);
    }

    public synchronized String readText(File path) throws ClientException {
        return readText(path, true);
    }

    public synchronized String readText(File path, boolean writeStream) throws ClientException {
        InputStream in = openInputStream(path);
        if (writeStream) {
            return readText(in, path.getName());
        }
        return readText(in, null);
    }

    /**
     * Uploads a stream through the listing-style store request and returns the reply line that
     * matches the given path, or the last reply token if the path is null.
     * 
     * @param source
     *            the stream to send.
     * @param path
     *            the name used to pick the reply line, may be null.
     * @return the matching reply text.
     * @throws ClientException
     *             if the transfer fails.
     * @see #readText(String)
     */
    public synchronized String readText(InputStream source, String path) throws ClientException {
        return transferString(source, path, false, 0, 0, true);
    }

    /**
     * Dispatches an event to all registered listeners.
     */
    protected void fire(ListingEvent event) {
        Iterator i;
        for (i = eventListeners.iterator(); i.hasNext();) {
            event.dispatchTo((InetEventListener) i.next());
        }
    }

    /**
     * Indicates if any event listener is registered.
     * 
     * @return true if there are one or more listeners.
     */
    protected synchronized boolean hasEventListeners() {
        return eventListeners.size() > 0;
    }

    /**
     * Strategy used to create and log in sessions
     */
    private HandshakeStrategy socketFactory = PROXY_SOCKS;

    private static boolean isRoot(File file) {
        return isRoot(file.getName());
    }

    private static boolean isRoot(FtpFileEntry entry) {
        return isRoot(entry.getName());
    }

    private static boolean isRoot(String value) {
        return (value.equals(EMPTY)) || (value.equals(ROOT));
    }

    private static String normalizePath(String path) {
        String p = path.trim();
        if (p.startsWith(EMPTY)) {
            p = p.substring(1, p.lastIndexOf(EMPTY));
        }
        if (p.equals(EMPTY) || p.equals(EMPTY)) {
            return p;
        }

        if (p.endsWith(EMPTY) || p.endsWith(EMPTY)) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.indexOf(EMPTY) != -1) {
            p = p.substring(p.lastIndexOf(EMPTY) + 1);
        } else if (p.indexOf(EMPTY) != -1) {
            p = p.substring(p.lastIndexOf(EMPTY) + 1);
        }
        return p;
    }

    /** Converts one byte from one character set to another; a byte with no one-byte form is kept. */
    static int convertChar(int b, String from, String to) {
        if (from == null || to == null || from.equals(to)) {
            return b;
        }
        try {
            byte[] converted = new String(new byte[] {(byte) b}, from).getBytes(to);
            return converted.length == 1 ? converted[0] & 0xff : b;
        } catch (java.io.UnsupportedEncodingException e) {
            return b;
        }
    }

    private static InputStream openInputStream(File file) throws ClientException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Opens an output stream to the specified file.
     * 
     * @param file
     *            the file to be opened.
     * @return an <code>OutputStream</code> for writing to the file.
     * @throws ClientException
     *             if the stream cannot be opened.
     */
    private static OutputStream openOutputStream(File file) throws ClientException {
        try {
            return new FileOutputStream(file);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private boolean containsOnlyRoot(FtpFileEntry dir) throws ClientException {
        boolean empty = true;
        String current = currentDir;
        changeDirectory(dir.getName());
        for (Enumeration contents = list(); contents.hasMoreElements();) {
            if (!isRoot((FtpFileEntry) contents.nextElement())) {
                empty = false;
                break;
            }
        }
        changeDirectory(current);
        return empty;
    }

    /**
     * Computes the checksum of the stream contents.
     * 
     * @param in
     *            the source to obtain a checksum from.
     * @return the checksum in a hex string format.
     * @throws ClientException
     *             if an error occurs while computing the checksum.
     */
    private String computeChecksum(InputStream in) throws ClientException {
        try {
            ChecksumCalculator checksum = new ChecksumCalculator();
            return Long.toHexString(checksum.computeChecksum(in, in.available()));
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Computes the checksum of the specified file.
     * 
     * @param file
     *            the file to generate a checksum for.
     * @return the checksum in a hex string format.
     * @throws ClientException
     *             if an error occurs while computing the checksum of the file.
     */
    public String computeChecksum(File file) throws ClientException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return computeChecksum(in);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Recursively collects the paths of remote directories that contain no entries besides root
     * entries.
     * 
     * @param remote
     *            the path prefix for the current directory.
     * @return the collected directory paths.
     * @throws ClientException
     *             if a directory operation fails.
     */
    private Vector listFilesRecursive(String remote) throws ClientException {
        Vector files = new Vector();
        Enumeration contents = list();

        if (!remote.endsWith(EMPTY) && !remote.endsWith(EMPTY)) {
            remote += EMPTY;
        }
        while (contents.hasMoreElements()) {
            FtpFileEntry file = (FtpFileEntry) contents.nextElement();
            if (file.isDirectory() && !isRoot(file)) {
                if (containsOnlyRoot(file)) {
                    files.add(remote + file.getName());
                } else {
                    String cwd = currentDir;
                    changeDirectory(file.getName());
                    Vector recurs = listFilesRecursive(remote + file.getName());
                    files.addAll(recurs);
                    changeDirectory(cwd);
                }
            }
        }

        return files;
    }

    /**
     * Obtains the checksum of a remote file from the server.
     * 
     * @param remote
     *            the remote file.
     * @return the file checksum.
     * @throws ClientException
     *             if the feature is not supported or the request fails.
     */
    public String queryHash(String remote) throws ClientException {
        if (hasFeature(messages[14])) {
            String cmd = messages[13]
                    + remote;
            String reply = EMPTY;

            try {
                reply = sendCommand(cmd);
            } catch (ClientException e) {
                // retry with the argument wrapped if it contains spaces
                int i = cmd.indexOf(" ");
                if (cmd.substring(i + 1, cmd.length()).indexOf(" ") == -1) {
                    throw e;
                }
                reply = sendCommand(cmd.substring(0, i + 1)
                        + EMPTY
                        + cmd.substring(i + 1, cmd.length()) + EMPTY );
            }
            StringTokenizer st = new StringTokenizer(reply);

            st.nextToken(); // skip numeric
            return st.nextToken();
        }

        throw new ClientException(messages[12]);
    }

    /**
     * Recursively collects the paths of all files below the current remote directory.
     * 
     * @param remotePath
     *            passed down on recursion.
     * @return a list of file paths.
     * @throws ClientException
     *             if a directory operation fails.
     */
    private Vector listPathsRecursive(String remotePath) throws ClientException {
        Enumeration remoteEntries = list();

        Vector remoteFiles = new Vector();
        String prefix = currentDir;
        if (!prefix.endsWith(EMPTY) && !prefix.endsWith(EMPTY)) {
            prefix += EMPTY;
        }

        while (remoteEntries.hasMoreElements()) {
            FtpFileEntry entry = (FtpFileEntry) remoteEntries.nextElement();
            if (entry.isDirectory()) {
                if (!isRoot(entry)) {
                    String cwd = currentDir;
                    changeDirectory(entry.getName());
                    Vector subfiles = listPathsRecursive(prefix);
                    remoteFiles.addAll(subfiles);
                    changeDirectory(cwd);
                }
            } else {
                String filePath = prefix + entry.getName();
                remoteFiles.add(filePath);
            }
        }

        return remoteFiles;
    }

    private InputStream dataInput(Socket listener) throws IOException {
        if (!isDataSecured()) {
            return listener.getInputStream();
        } else {
            inflater = new InflaterInputStream(listener.getInputStream());
            return inflater;
        }
    }

    /*
     * Sets the transfer state, sending a request to the session when it changes to 1 or 2.
     * @param value the state 0, 1 or 2.
     * @throws ClientException for any other value or if the request fails.
     */
    private synchronized void setTransferState(int value) throws ClientException {
        switch (value) {
        case TYPE_ASCII:
            break;
        case TYPE_BINARY:
            if (transferState != TYPE_BINARY) {
                session.renameTo(EMPTY);
            }
            break;
        case TYPE_EBCDIC:
            if (transferState != TYPE_EBCDIC) {
                session.renameTo(EMPTY);
            }
            break;
        default:
            throw new ClientException(messages[20] + value);
        }
        transferState = value;
    }

    private int transferState;

    /**
     * Compares the checksum of the stream with the checksum of the remote file reported by the
     * server.
     * 
     * @param source
     *            the local data.
     * @param remote
     *            the remote file.
     * @return true if the checksums match.
     * @throws ClientException
     *             if a checksum cannot be obtained.
     * @see #queryHash(String)
     * @see #verifyChecksum(File, String)
     */
    private boolean matchesChecksum(InputStream source, String remote) throws ClientException {
        try {
            String computed = computeChecksum(source);
            String source1 = queryHash(remote);
            return computed.equalsIgnoreCase(source1);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Closes the deflater stream associated with data transfer.
     */
    private void closeDeflater() {
        try {
            deflater.finish();
            deflater.close();
        } catch (Exception e) {
            // ignore this, close() should be silent
        }
        deflater = null;
    }

    /**
     * Closes the inflater stream associated with data transfer.
     */
    private void closeInflater() {
        try {
            inflater.close();
        } catch (Exception e) {
        }
        inflater = null;

    }

    /**
     * Applies {@link #setMode(String)} to every file and, recursively, the structure request to
     * every directory below the given path, then to the path itself unless it is a root entry.
     */
    private void processDirectory(String pathname) throws ClientException {
        String cwd = currentDir;
        changeDirectory(pathname);

        try {
            Enumeration remoteFiles = listEntries(EMPTY);
            while (remoteFiles.hasMoreElements()) {
                FtpFileEntry entry = (FtpFileEntry) remoteFiles.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory()) {
                    setMode(name);
                } else if (!isRoot(entry)) {
                    selectDirectory(name, true);
                }
            }
        } finally {
            changeDirectory(cwd);
        }
        if (!(isRoot(pathname))) {
            selectDirectory(pathname);
        }

    }

    /**
     * Retrieves a remote file from the given offset and writes it to the output stream.
     * 
     * @param out
     *            the output stream to write.
     * @param pathname
     *            the name of the file on the remote system.
     * @param start
     *            the offset to start from, if positive.
     * @throws ClientException
     *             if the transfer fails.
     * @see #retrieveStream(String, long)
     */
    private void retrieveTo(OutputStream out, String pathname, long start) throws ClientException {
        ensureConnected();
        long fileSize = 0;
        if (transferMode instanceof ContentTypeTransfer) {
            selectTransferMode(pathname);
        }

        try {
            fileSize = getFileSize(pathname);
        } catch (ClientException e) {
            if (passiveOnly) {
                throw e;
            }
        }

        applyBufferSettings();

        if (start > 0) {
            session.sendSiteCommand(Long.toString(start));
        }

        Socket socket = session.openUpload(pathname);
        try {
            InputStream in = dataInput(socket);
            long transferStart = System.currentTimeMillis();
            // 1 marks a download
            long transferSize = transferMode.transfer(in, out, pathname, 1, fileSize, start);
            long duration = System.currentTimeMillis() - transferStart;
            fire(new TransferEvent(this, pathname, currentDir, transferSize, duration));
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            if (isDataSecured() && (inflater != null)) {
                closeInflater();
            }
            IOTools.close(socket);

            releaseSession();
        }
    }

    /**
     * Returns silently if the session is open; otherwise an IllegalStateException is thrown.
     */
    private void ensureConnected() {
        if ((session == null) || (session.isClosed())) {
            throw new IllegalStateException(messages[0]);
        }
    }

    /*
     * throws an IllegalStateException while logged in
     */
    private void ensureDisconnected() {
        if (isLoggedIn()) {
            throw new IllegalStateException(messages[8]);
        }
    }

    private void initLocalDirectory() {
        String dir = EMPTY;

        try {
            dir = new File(EMPTY).getCanonicalPath();
            dir = dir.replace('\\', '/');
        } catch (IOException e1) {
        }

        localDirectory = new File(dir);
    }

    /**
     * Creates the remote counterparts of the given local directories.
     * 
     * @param emptyDirs
     *            the local directories.
     * @param dir
     *            the local root directory.
     * @param uploadDir
     *            the remote directory to return to after each one.
     * @throws ClientException
     *             if an I/O error occurs.
     */
    private void createRemoteDirs(Vector emptyDirs, File dir, String uploadDir)
            throws ClientException {
        try {
            Enumeration paths = emptyDirs.elements();

            if (!uploadDir.endsWith(EMPTY)
                    && !uploadDir.endsWith(EMPTY)) {
                uploadDir += EMPTY;
            }

            while (paths.hasMoreElements()) {
                String path = (String) paths.nextElement();
                File file = new File(path);
                String relative = FileTools.getRelativePath(dir, file, false);
                createRemoteDirectory(relative);
                changeDirectory(uploadDir);
            }
        } catch (IOException e1) {
            throw new ClientException(e1.getMessage());
        }
    }

    /**
     * Creates the local counterparts of the given remote directories.
     * 
     * @param remoteEntries
     *            the remote directory paths.
     * @param local
     *            the base the paths are made relative to.
     * @throws ClientException
     *             if an I/O error occurs.
     */
    private void createLocalDirs(Vector remoteEntries, File local) throws ClientException {
        Enumeration paths = remoteEntries.elements();

        while (paths.hasMoreElements()) {
            String path = (String) paths.nextElement();
            File localEntry = new File(path);
            String relative = EMPTY;
            try {
                relative = FileTools.getRelativePath(local, localEntry, false);
            } catch (IOException e1) {
                throw new ClientException(e1.getMessage());
            }

            if (relative != null && !relative.equals(EMPTY)) {
                ensureLocalDirectory(checkEntryName(relative));
            }
        }
    }

    /**
     * Returns the given relative name if it is neither absolute nor refers to a parent
     * directory.
     * 
     * @param name
     *            the name to check.
     * @return the name.
     * @throws ClientException
     *             if the name is absolute or contains a parent directory element.
     */
    private static String checkEntryName(String name) throws ClientException {
        for (File f = new File(name); f != null; f = f.getParentFile()) {
            if (f.isAbsolute() || f.getName().equals("..")) {
                throw new ClientException("Invalid file name: " + name);
            }
        }
        return name;
    }

    /**
     * Creates and enters each directory of the given relative path on the remote side.
     * 
     * @param path
     *            the relative path.
     * @throws ClientException
     *             if a directory cannot be entered.
     */
    private void createRemoteDirectory(String path) throws ClientException {
        File dir = new File(path);
        if (dir.getParent() != null) {
            createRemoteDirectory(dir.getParent());
        }

        String localName = dir.getName();
        try {
            if (localName != null && !localName.equals(EMPTY)) {
                setAllocation(localName);
            }
        } catch (ClientException e) {
        }
        changeDirectory(localName);
    }

    /**
     * Closes the random access file, ignoring errors.
     * 
     * @param file
     *            the file to close.
     */
    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (Exception e) {
        }
    }

    /**
     * Selects the transfer state from the content type of the supplied path.
     * 
     * @param pathname
     *            the file name.
     * @throws ClientException
     *             if the content type cannot be determined or the state cannot be changed.
     */
    private synchronized void selectTransferMode(String pathname) throws ClientException {
        MimetypesFileTypeMap fileMap = new MimetypesFileTypeMap();
        String filetype = fileMap.getContentType(pathname);
        MimeType mt = null;
        try {
            mt = new MimeType(filetype);

            final String TYPE = messages[30];
            boolean sameType = mt.getPrimaryType().equals(TYPE);
            if (sameType && transferState == TYPE_EBCDIC) {
                setTransferState(TYPE_BINARY);
            } else if (!sameType && transferState != TYPE_EBCDIC) {
                setTransferState(TYPE_EBCDIC);
            }
        } catch (Exception e) {
            throw new ClientException(messages[31], e);
        }
    }

    /**
     * Sets the read byte limit.
     * 
     * @param value
     *            the limit.
     * @throws IllegalArgumentException
     *             if the value is less than the write byte limit.
     */
    private synchronized void setReadBytes(int value) {
        if (value < writeBytes) {
            throw new IllegalArgumentException(messages[22]);
        }
        readBytes = value;

    }

    /**
     * Sets the write byte limit.
     * 
     * @param value
     *            the limit.
     * @throws IllegalArgumentException
     *             if the value is greater than the read byte limit.
     */
    private synchronized void setWriteBytes(int value) {
        if (value > readBytes) {
            throw new IllegalArgumentException(messages[21]);
        }
        writeBytes = value;
    }

    /*
     * Returns whether data streams are compressed: requires both the secure setting and the
     * feature enabled on the session.
     */
    private boolean isDataSecured() {
        return (secure) && (dataSecured);
    }

    private boolean isProxied() {
        return proxyHostName != null || ((user != null) && (user.indexOf(EMPTY) != -1));
    }

    /**
     * Returns a reader for the stream using the configured encoding, if any.
     * 
     * @param in
     *            the byte-input stream to read from.
     * @return an InputStreamReader.
     * @throws ClientException
     *             if the named encoding could not be found.
     */
    private InputStreamReader openReader(InputStream in) throws ClientException {
        try {
            if (encoding != null && encoding.length() > 0) {
                return new InputStreamReader(in, encoding);
            }
            return new InputStreamReader(in);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Prepares the session for the next data connection.
     */
    private void applyBufferSettings() throws ClientException {
        if (autoReconnect) {
            session.negotiatePassive(isProxied());
        } else {
            session.openDataListener(writeBytes, readBytes);
        }
    }

    /**
     * Reads all lines from the data socket and closes it.
     */
    private Vector readLines(Socket socket) throws ClientException {
        BufferedReader reader = null;

        try {
            InputStream in = dataInput(socket);

            reader = new BufferedReader(openReader(in));

            Vector buffer = new Vector();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                buffer.addElement(line);
            }
            return buffer;
        } catch (IOException ncex) {
            if (ncex instanceof SSLHandshakeException) {
                return new Vector();
            }
            throw new ClientException(ncex.getMessage(), ncex);
        } finally {
            if (isDataSecured() && (inflater != null)) {
                closeInflater();
            }

            IOTools.close(reader);
            IOTools.close(socket);

            releaseSession();
        }
    }

    /*
     * Reads the pending reply if the last reply code is below 200.
     */
    private void releaseSession() {
        if (session.getLastReply().getCode() < 200) {
            try {
                session.readReply();
            } catch (ClientException ac) {
                // this is simply an attempt to advance the buffer - errors are ignored
            }
        }
    }

    /**
     * Returns the part of the path after the last '/'.
     * 
     * @param name
     *            a path.
     * @return the last path element.
     */
    private synchronized String baseName(String name) {
        String inp = EMPTY;
        int i = 0;
        for (i = name.length() - 1; i > 0; i--) {
            if (name.charAt(i - 1) == '/') {
                break;
            }
        }
        inp = name.substring(i, name.length());

        return inp;
    }

    /**
     * Returns the reply token that contains the base name of the path, or else the last token.
     * 
     * @param reply
     *            reply text.
     * @param path
     *            the path to match.
     * @return matching reply token.
     */
    private synchronized String findReplyLine(String reply, String path) {
        String token = EMPTY;

        if (path != null & reply != null) {
            String matcher = baseName(path);
            StringTokenizer st = new StringTokenizer(reply);

            while (st.hasMoreElements()) {
                token = (String) st.nextElement();

                if (token.indexOf(matcher) != -1) {
                    break;
                } else {
                    token = EMPTY;
                }
            }

            if (token.equals(EMPTY)) {
                st = new StringTokenizer(reply);
                while (st.hasMoreElements()) {
                    token = (String) st.nextElement();
                }
            }
        } else if (path == null & reply != null) {
            StringTokenizer st = new StringTokenizer(reply);
            while (st.hasMoreElements()) {
                token = (String) st.nextElement();
            }
        }

        // throw out ending text
        if (token.endsWith(EMPTY)) {
            token = token.substring(0, token.length() - 1);
        }

        return token;
    }

    /**
     * Enables the feature if the server supports it.
     */
    private void enableSecureData() throws ClientException {
        if (hasFeature(messages[9])) {
            session.writeCommand(messages[9]);
            getReplyText();
            dataSecured = true;
        }
    }

    /**
     * Selects the listing parser from the system description unless one is set.
     */
    private void initParser() {
        if (this.entryParser != null) {
            return;
        }

        try {
            String list = getSystemInfo();
            StringTokenizer st = new StringTokenizer(list);
            String token = st.nextToken();

            if (token.equalsIgnoreCase(messages[17])) {
                setEntryParser(new ListingParser2());
            } else if (token.equalsIgnoreCase(messages[18])) {
                setEntryParser(new FtpListingParser());
            } else if (token.equalsIgnoreCase(messages[19])) {
                setEntryParser(new UnixListingParser2());
            } else {
                setEntryParser(new UnixListingParser());
            }
        } catch (Exception e) {
            setEntryParser(new UnixListingParser());
        }
    }

    /**
     * Converts a byte from one character encoding to another.
     * 
     * @param intByte
     *            the byte to be converted.
     * @param oldEnc
     *            the name of the source encoding.
     * @param newEnc
     *            the name of the target encoding
     * @return the converted byte, or the input if an encoding is missing or both are equal.
     * @throws IOException
     *             if the character set is not supported.
     */
    private static int convertByte(int intByte, String oldEnc, String newEnc) throws IOException {
        if ((oldEnc == null) || (newEnc == null) || (oldEnc.length() == 0) || (newEnc.length() == 0)) {
            return intByte;
        }
        if (oldEnc.equalsIgnoreCase(newEnc)) {
            return intByte;
        }

        byte[] oldByte = new byte[1];
        oldByte[0] = (byte) intByte;
        String str = new String(oldByte, oldEnc);
        byte[] newByte = str.getBytes(newEnc);
        return newByte[0];
    }

    /*
     * Opens the store connection selected by the flags and transfers the stream to it.
     */
    private String transferString(InputStream source, String destination, boolean unique, long totalBytes, long startPoint, boolean obtain) throws ClientException {
        Socket socket = null;

        if (transferMode instanceof ContentTypeTransfer) {
            selectTransferMode(destination);
        }

        try {
            applyBufferSettings();

            if (obtain) {
                socket = session.openList(destination);
            } else {
                socket = (unique) ? session.openNameList(destination) : session.openDownload(destination);
            }
            OutputStream out = socket.getOutputStream();

            if (obtain) {
                transferData(source, out, findReplyLine(session.getLastReply().toString(), destination), totalBytes, startPoint);
                return findReplyLine(session.getLastReply().toString(), destination);
            } else {
                transferData(source, out, destination, totalBytes, startPoint);
                return session.getLastReply().toString();
            }
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            if (isDataSecured() && (deflater != null)) {
                closeDeflater();
            }

            IOTools.close(socket);

            releaseSession();
        }
    }

    /**
     * Sends a source stream to a destination, compressing it if data is secured.
     */
    private void transferData(InputStream source, OutputStream socket, String filename, long totalBytes, long startPoint) throws ClientException {
        long transferStart = 0;
        long transferSize = 0;

        if (isDataSecured()) {
            deflater = new DeflaterOutputStream(socket);
            transferStart = System.currentTimeMillis();
            // 0 marks an upload
            transferSize = transferMode.transfer(source, deflater, filename, 0, totalBytes, startPoint);
        } else {
            transferStart = System.currentTimeMillis();
            transferSize = transferMode.transfer(source, socket, filename, 0, totalBytes, startPoint);
        }

        long duration = System.currentTimeMillis() - transferStart;
        fire(new FileEntryEvent(this, filename, currentDir, transferSize, duration));
    }

    /**
     * Returns the additional credential passed on login.
     * 
     * @return the credential.
     * @see #setPassword2(String)
     */
    public synchronized String getPassword2() {
        return proxyPassword;
    }

    /**
     * Sets the additional credential passed on login.
     * 
     * @param password
     *            the credential.
     * @see #getPassword2()
     */
    public void setPassword2(String password) {
        proxyPassword = password;
    }

    private Regex compileRegex(String pattern) throws ClientException {
        try {
            return StringTools.isValidString(pattern) ? regexFactory.create(pattern) : new PositiveRegex();
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    private static char[] toXorChars(String in) {
        char[] bytes = in.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 0x72;
        }
        return bytes;
    }

    private static String xorDecode(char[] chars) {
        final int length = chars.length;
        char[] bytes = chars;
        for (int i = 0; i < length; i++) {
            bytes[i] ^= i % 5 == 0x0 ? 0x72 : i % 5 == 0x1 ? 0x3a : i % 5 == 0x2 ? 0x78 : i % 5 == 0x3 ? 0x57 : 0x72;
        }
        return new String(bytes).intern();
    }
}
