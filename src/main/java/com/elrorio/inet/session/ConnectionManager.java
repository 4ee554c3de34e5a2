package com.elrorio.inet.session;

import com.elrorio.inet.ChainedIOException;
import com.elrorio.inet.ChannelSession;
import com.elrorio.inet.ProtocolClientV3;
import com.elrorio.inet.ProtocolFactory;
import com.elrorio.inet.RemoteFileSystem;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.listing.FileSystem;
import com.elrorio.inet.listing.LocalFileSystem;
import com.elrorio.inet.config.Connection2;
import com.elrorio.inet.transfer.BlockSizeAdjustingTransfer;
import com.elrorio.inet.transfer.ConnectedTransfer;
import com.elrorio.inet.transfer.ConnectionFactory;
import com.elrorio.inet.transfer.StandardTransfer;
import com.elrorio.inet.transfer.SessionConnector;
import com.elrorio.inet.transfer.TransferConfig;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The factory for creating {@link ProtocolClient} instances.
 */
public class ConnectionManager {
    //~ Static fields/initializers -----------------------------------------------------------------------------------

    /**
     * A default buffer size
     */
    private static final long DEFAULT_BUFFER_SIZE = 65312L;

    /**
     * The default timeout
     */
    private static final int DEFAULT_TIMEOUT = 35000;

    /**
     * Indicates that no preferred protocol is set.
     */
    public static final int NONE = -1;

    /**
     * Default protocol type id
     */
    private static final UInt32 DEFAULT_PROTOCOL_ID = new UInt32(3L);

    //~ Instance fields ----------------------------------------------------------------------------------------------

    /**
     * The configuration options
     */
    private ConnectionFactory options = new ConnectionFactory();

    /**
     * The logging level
     */
    private Logger.Level logLevel = Logger.Level.OFF;

    /**
     * The output stream
     */
    private PrintStream output = System.out;

    /**
     * The host address
     */
    private String hostAddress = "";

    /**
     * The file session resolver
     */
    private FileSystem resolver = LocalFileSystem.getInstance();

    /**
     * User attributes
     */
    private Map attributes = new HashMap();

    /**
     * The buffer size and the timeout passed to each transfer
     */
    private long bufferSize = DEFAULT_BUFFER_SIZE;
    private int timeout = DEFAULT_TIMEOUT;

    /**
     * The registered protocols
     */
    private final Map protocolRegistry = Collections.synchronizedMap(new HashMap());

    /**
     * The default protocol used when connecting
     */
    private int preferredProtocol = NONE;

    /**
     * Selects the transfer type created when connecting
     */
    private boolean passiveMode = true;

    /**
     * The value handed to each new session's encoding
     */
    private String defaultPath = encodedStrings[1];

    /**
     * Whether debugging is enabled
     */
    private boolean debugEnabled = false;

    /**
     * Encoded strings
     */
    private static final String[] encodedStrings = new String[]{converted(""), converted(""), converted("")};

    //~ Constructors -------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of ConnectionManager.
     */
    public ConnectionManager() {
        registerProtocol(0, ChannelSession.class);
        registerProtocol(1, ProtocolClient.class);
        registerProtocol(2, RemoteFileSystem.class);
        registerProtocol(3, ProtocolClientV3.class);
        registerProtocol(4, ProtocolFactory.class);
    }

    //~ Methods ------------------------------------------------------------------------------------------------------

    /**
     * Gets the level at which messages will be logged
     *
     * @return the level at which messages will be logged
     */
    public Logger.Level getLogLevel() {
        return logLevel;
    }

    /**
     * Sets the level at which messages will be logged
     *
     * @param $logLevel the level at which messages will be logged
     */
    public void setLogLevel(Logger.Level $logLevel) {
        options.setLogLevel($logLevel);
        logLevel = $logLevel;
    }

    /**
     * The output stream for logging messages
     *
     * @return the output stream for logging messages
     */
    public PrintStream getOutput() {
        return output;
    }

    /**
     * Sets the output stream for logging messages
     *
     * @param $output the output stream for logging messages
     *
     * @see #getOutput()
     */
    public void setOutput(PrintStream $output) {
        options.setLogStream($output);
        output = $output;
    }

    /**
     * Creates a new {@link ConnectionLogger} based on this configuration.
     *
     * @return the new {@link ConnectionLogger}
     */
    public ConnectionLogger createLogger() {
        return new ConnectionLogger(logLevel, output);
    }

    /**
     * Gets the configurable options for connections
     *
     * @return the configurable options for connections
     */
    public ConnectionFactory getOptions() {
        return options;
    }

    /**
     * Sets the configurable options for connections
     *
     * @param $options the configurable options for connections
     */
    public void setOptions(ConnectionFactory $options) {
        Assert.notNull($options);
        options = $options;
    }

    /**
     * Gets the host address
     *
     * @return the host address
     */
    public String getHostAddress() {
        return hostAddress;
    }

    /**
     * Sets the host address.
     *
     * @param $hostAddress the host address
     */
    public void setHostAddress(String $hostAddress) {
        Assert.notNull($hostAddress);
        hostAddress = $hostAddress;
    }

    /**
     * Gets the file session resolver
     *
     * @return the file session resolver
     */
    public FileSystem getResolver() {
        return resolver;
    }

    /**
     * Sets the file session resolver
     *
     * @param $resolver the file session resolver
     */
    public void setResolver(FileSystem $resolver) {
        resolver = $resolver;
    }

    /**
     * Gets a copy of the attributes.
     *
     * @return a copy of the attributes
     */
    public Map getAttributes() {
        return new HashMap(attributes);
    }

    /**
     * Sets the attributes; the given map is copied.
     *
     * @param $attributes the attributes
     *
     * @see #getAttributes()
     */
    public void setAttributes(Map $attributes) {
        Assert.notNull($attributes);
        attributes = new HashMap($attributes);
    }

    /**
     * Gets the buffer size
     *
     * @return the buffer size
     */
    public long getBufferSize() {
        return bufferSize;
    }

    /**
     * Sets the buffer size.
     *
     * @param $bufferSize the buffer size
     */
    public void setBufferSize(int $bufferSize) {
        bufferSize = $bufferSize;
    }

    /**
     * Gets the timeout value.
     *
     * @return the timeout value
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout value.
     *
     * @param $timeout the timeout value
     */
    public void setTimeout(int $timeout) {
        timeout = $timeout;
    }

    /**
     * Registers a protocol implementation to a given protocol id.
     *
     * @param $protocolId the protocol id of the implementation
     * @param $clazz      the implementation to use
     */
    public void registerProtocol(int $protocolId, Class $clazz) {
        Assert.notNull($clazz);
        protocolRegistry.put(new UInt32($protocolId), $clazz);
    }

    /**
     * Unregisters a protocol.
     *
     * @param $protocolId the protocol to unregister
     */
    public void unregisterProtocol(int $protocolId) {
        protocolRegistry.remove(new UInt32($protocolId));
    }

    /**
     * Determines whether or not a particular protocol implementation is registered.
     *
     * @param $protocolId the protocol implementation to check
     *
     * @return  <code>true</code> if the protocol implementation is registered, <code>false</code> otherwise
     */
    public boolean hasProtocol(int $protocolId) {
        return protocolRegistry.containsKey(new UInt32($protocolId));
    }

    /**
     * Gets whether passive mode is selected.
     *
     * @return <code>true</code> if passive mode is selected, <code>false</code> otherwise
     */
    public boolean isPassiveMode() {
        return passiveMode;
    }

    /**
     * Sets whether passive mode is selected.
     *
     * @param $passive <code>true</code> to select passive mode, <code>false</code> otherwise
     */
    public void setPassiveMode(boolean $passive) {
        passiveMode = $passive;
    }

    /**
     * Gets the value handed to each new session's encoding.
     *
     * @return the value handed to each new session's encoding
     */
    public String getDefaultPath() {
        return defaultPath;
    }

    /**
     * Sets the value handed to each new session's encoding.
     *
     * @param $path the value to use
     *
     * @see #getDefaultPath()
     */
    public void setDefaultPath(String $path) {
        Assert.isValidString($path);
        defaultPath = $path;
    }

    /**
     * Gets whether debugging is enabled.
     *
     * @return whether debugging is enabled
     *
     * @see #setDebugEnabled(boolean)
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Sets whether debugging is enabled.
     *
     * @param $enabled whether debugging is enabled
     *
     * @see #isDebugEnabled()
     */
    public void setDebugEnabled(boolean $enabled) {
        debugEnabled = $enabled;
    }

    /**
     * Creates and returns a new session.
     *
     * @param $params      the connection parameters for the new session
     * @param $credentials the credentials required for the new session
     *
     * @return the new session
     *
     * @throws MessagingException if a session could not be created
     */
    public synchronized ProtocolClient connect(ConnectionParameters $params, Connection2 $credentials)
            throws MessagingException {
        ConnectedTransfer $transfer;
        if (passiveMode) {
            $transfer = new BlockSizeAdjustingTransfer(bufferSize, timeout);
        } else {
            $transfer = new StandardTransfer(bufferSize, timeout);
        }

        Connector connector;
        try {
            connector = new SessionConnector(options, $params,
                    $credentials, new TransferConfig($transfer,
                    encodedStrings[0],
                    debugEnabled));
        } catch (IOException $e) {
            throw new MessagingException($e.getMessage(), $e);
        }

        Connection connection = null;
        try {
            connection = connector.openConnection();
            if (preferredProtocol != NONE) {
                return createSession(preferredProtocol, connection);
            } else {
                try { // no preferred protocol, so try the default one first
                    return createSession(DEFAULT_PROTOCOL_ID.intValue(), connection);
                } catch (ErrorCodeException $e)
                {
                    // reconnect and use the protocol id carried by the exception
                    connection.close();
                    connection = connector.openConnection();
                    return createSession($e.getErrorSubcode(), connection);
                }
            }
        } catch (ChainedIOException $e) {
            if (connection != null) {
                connection.close();
            }
            throw new StringPairException($params.getHost(), $credentials.getUser());
        } catch (Exception $e) {
            if (connection != null) {
                connection.close();
            }
            Exception ex = null;
            if ($e instanceof MessagingException) {
                ex = ((MessagingException) $e).getException();
            } else {
                ex = $e;
            }
            throw new MessagingException($e.getMessage(), ex);
        }
    }

    /**
     * Creates a session instance which implements the given protocol using the registry.
     *
     * @param $protocolId The protocol version number to use
     * @param $connection The connection to be used by the session.
     *
     * @return a new protocol client session
     *
     * @throws MessagingException if a session could not be created with the given protocol
     */
    private ProtocolClient createSession(int $protocolId, Connection $connection) throws MessagingException {

        Class clazz = (Class) protocolRegistry.get(new UInt32($protocolId));
        ProtocolClient session = ProtocolClient.create(clazz, $connection, this);

        session.setEncoding(defaultPath);
        return session;
    }

    /**
     * Gets the protocol version used when connecting.
     *
     * @return the protocol version used when connecting, or {@link #NONE}
     *
     * @see #setPreferredProtocol(int)
     */
    public int getPreferredProtocol() {
        return preferredProtocol;
    }

    /**
     * Sets the protocol version used when connecting.<p> Any value other than {@link #NONE} must be a registered
     * protocol.
     *
     * @param $protocolId the protocol version used when connecting
     *
     * @see #getPreferredProtocol()
     */
    public void setPreferredProtocol(int $protocolId) {
        if ($protocolId != NONE) {
            Assert.isTrue(hasProtocol($protocolId), encodedStrings[2] + $protocolId);
        }
        preferredProtocol = $protocolId;
    }

    // decoding of the obfuscated strings
    private static char[] toXorChars(String $encodedString) {
        final char[] xorChars = $encodedString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 38;
        }
        return xorChars;
    }

    private static String fromXorChars(char[] $xorChars) {
        final char[] result = $xorChars;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] ^= (i % 5 == 0) ? 5 : (i % 5 == 1) ? 108 : (i % 5 == 2) ? 50 : (i % 5 == 3) ? 45 : 38;
        }
        return new String(result).intern();
    }

    private static String converted(String $maskedString) {
        return fromXorChars(toXorChars($maskedString));
    }

}
