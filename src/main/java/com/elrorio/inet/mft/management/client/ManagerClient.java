/*
 * Client side of the manager connection. It holds the current ManagerConfiguration, answers
 * configuration and connection events from the event context, and runs trigger exchanges for
 * TemplateLookupRequest. On a ConnectionOpenedEvent it opens a socket to the configured host and
 * port and sets up session attributes, message channel, assemblers and session events. It then
 * switches to TLS, exchanges hello and password, and starts a heartbeat; later requests reuse the
 * stored session. A configuration change is written to the DataFile when one was given, with the
 * password blanked if it is flagged missing, and only then adopted in memory.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.mft.ItemRequestHandler;
import com.elrorio.inet.mft.TemplateLookupRequest;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Assembler;
import com.elrorio.inet.mft.management.messages.QuitMsg$Assembler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage$Assembler;
import com.elrorio.inet.mft.subsystems.management.protocol.exchanges.RunTriggerExchange;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;

import javax.net.ssl.SSLSocketFactory;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerClient extends AbstractManagerService implements ConfigurationRequestHandler, ConfigurationChangeHandler
        , ConnectionOpenedHandler, ConnectionRequestHandler, ItemRequestHandler {

    /**
     * Message assemblers added to AbstractManagerService.ASSEMBLERS for heartbeat, quit and
     * run-trigger messages; initSession binds both sets to each new session.
     */
    protected static final ManagerMsgAssembler[] extraAssemblers = {
            new HeartBeatMsg$Assembler(),
            new QuitMsg$Assembler(),
            new RunTriggerMessage$Assembler()
    };

    private final EventContext eventContext;
    private final DataFile configFile;
    private final Logger logger;

    /**
     * Assigned as soon as a socket opens, before authentication. It stays set, though
     * disconnected, if setup or authentication then fails.
     */
    private ClientSessionContext connection;
    private boolean passwordMissing;

    /**
     * Reads the configuration from the DataFile and keeps the file, so later changes are written
     * back to it.
     */
    public ManagerClient(EventContext eventContext, String descriptorResource, String storeName, DataFile configFile) throws Exception {
        this(eventContext, descriptorResource, storeName, (ManagerConfiguration) configFile.read(), configFile);
    }

    /**
     * With no DataFile, configuration changes are applied only in memory.
     */
    public ManagerClient(EventContext eventContext, String descriptorResource, String storeName, ManagerConfiguration config) throws Exception {
        this(eventContext, descriptorResource, storeName, config, null);
    }

    public ManagerClient(EventContext eventContext, String descriptorResource, String storeName, ManagerConfiguration config, DataFile configFile) throws Exception {
        super(eventContext, descriptorResource, storeName, config);
        boolean flag = ConnectionRequestEvent.activeFlag;

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.configFile = configFile;
        // Reads the inherited configuration field after super has run. A password that
        // StringTools.isValidString rejects counts as missing.
        passwordMissing = !StringTools.isValidString(configuration.getPassword());
        logger = Logger.getLogger(strings[1]);

        // Registers this client for the four event types it handles, and attaches it as the
        // handler for TemplateLookupRequest.
        this.eventContext.bind(ConfigurationRequestEvent.class, this);
        this.eventContext.bind(ConfigurationChangeEvent.class, this);
        this.eventContext.bind(ConnectionOpenedEvent.class, this);
        this.eventContext.bind(ConnectionRequestEvent.class, this);
        this.eventContext.attach(this, TemplateLookupRequest.class);
        if (flag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public void handleConfigRequest(ConfigurationRequestEvent event) {
        // Answers with the in-memory configuration and flag, which reflect the last change that
        // was saved successfully.
        event.update(configuration, passwordMissing);
    }

    public void handleConfigChange(ConfigurationChangeEvent event) {
        ManagerConfiguration config = event.getConfiguration();
        // The change is saved first. If writing fails, the configuration, flag and debug setting
        // stay as they were and the event is not marked handled, so the dispatcher's handled check
        // sees the failure.
        try {
            persistConfiguration(config, event.isPasswordMissing());
            this.configuration = config;
            this.passwordMissing = event.isPasswordMissing();
            // Message logging follows the debug setting of the newly adopted configuration.
            this.logMessages = configuration.getDebug();
            event.setHandled();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
        }
    }

    public void handleConnectionOpened(ConnectionOpenedEvent event) {
        if (isConnected()) {
            event.setConnection(connection);
            return;
        }

        // initSession runs before authenticate, so the channel and assemblers are bound before any
        // message is exchanged. The heartbeat starts only after the server has accepted the
        // password.
        try {
            ActiveSocketConnector connector = new ActiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            // The configured timeout applies to the plain socket here; authenticate applies it
            // again to the TLS wrapper.
            connector.setTimeout(configuration.getConnectionTimeout());
            Connection conn = connector.openConnection();
            connection = new ConnectionContext(eventContext, conn, true);
            initSession();
            authenticate();

            HeartBeatTask.start(connection);
            event.setConnection(connection);
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
            disconnect();
        }
    }

    /**
     * Never opens a connection. When not connected, the event is left unhandled.
     */
    public void handleConnectionRequest(ConnectionRequestEvent event) {
        if (isConnected()) {
            event.setConnection(connection);
        }
    }

    /**
     * Runs one trigger exchange under the session lock shared with HeartBeatTask. It takes the
     * next outgoing id and the MessageChannel stored as a session attribute. Any exception is
     * wrapped in a RequestException that carries the request; otherwise the method returns true.
     */
    public boolean handle(TemplateLookupRequest request, EventContext eventContext) throws Request.RequestException {
        boolean flag = ConnectionRequestEvent.activeFlag;
        try {
            synchronized (connection) {
                new RunTriggerExchange(connection, nextOutgoingId(connection), request.getFirstName(), request.getSecondName())
                        .run((MessageChannel) connection.getAttribute(strings[5]));
            }
        } catch (Exception e) {
            throw new Request.RequestException(request, e);
        }
        if (AbstractEvent.toggled) {
            ConnectionRequestEvent.activeFlag = !flag;
        }
        return true;
    }

    private void initSession() {
        // Each new session gets its own Sequence over 0 to Integer.MAX_VALUE (2147483647), stored
        // as a session attribute.
        connection.setAttribute(strings[4], new Sequence(0, (long) Integer.MAX_VALUE));
        initMessageChannel(connection);
        bindMessageAssemblers(connection, AbstractManagerService.ASSEMBLERS);
        // Base assemblers are bound before the extra ones.
        bindMessageAssemblers(connection, extraAssemblers);
        bindSessionEvents(connection);
    }

    private void authenticate() throws Exception {
        Connection conn = connection.getConnection();
        // The socket is wrapped in TLS and the timeout reapplied to the wrapper. The session then
        // switches to it, so hello and password travel over TLS.
        conn = secureConnection(conn);
        conn.setTimeout(configuration.getConnectionTimeout());
        connection.setConnection(conn);

        // The cast requires the first message from the server to be a HelloMsg. Any other type
        // throws ClassCastException, which handleConnectionOpened catches.
        HelloMsg hello = (HelloMsg) new ConnectionEventData(connection).dispatch().getResponse();

        PasswordMsg.createOutgoing(connection, configuration.getPassword()).send();

        // The class must be exactly OkMsg; a subclass or any other reply fails authentication.
        NamedEvent response = new ConnectionEventData(connection).dispatch().getResponse();
        if (!OkMsg.class.equals(response.getClass())) {
            throw new Exception(strings[3]);
        }
    }

    private boolean isConnected() {
        return connection != null && !connection.isOpen();
    }

    /**
     * Does nothing before any socket has opened.
     */
    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private Connection secureConnection(Connection connection) throws IOException {
        SSLSocketFactory factory = sslContext.getSocketFactory();

        // The cast requires the plain connection to be a SocketConnection, as
        // ActiveSocketConnector's connection is expected to be.
        SSLSocketConnection sslConn = new SSLSocketConnection((SocketConnection) connection, factory);
        sslConn.setOwner(true);
        // Client mode makes this side start the TLS handshake as the client.
        sslConn.getSocket().setUseClientMode(true);
        sslConn.getSocket().setNeedClientAuth(false);
        sslConn.setShutdownSSL(true);
        return sslConn;
    }

    /**
     * With no DataFile, nothing is written and no error is raised.
     */
    private void persistConfiguration(ManagerConfiguration configuration, boolean passwordMissing) throws IOException {
        if (configFile == null) {
            return;
        }

        if (passwordMissing) {
            // The password is blanked on a copy, so the caller's configuration object keeps its
            // password in memory while the file stores an empty one.
            configuration = new ManagerConfiguration(configuration);
            configuration.setPassword("");
        }

        configFile.write(configuration);
    }

    // region Strings
    private static final String[] strings = new String[6];

    static {
        strings[0] = decodeString(toCharBuffer(""));
        strings[1] = decodeString(toCharBuffer(""));
        strings[2] = decodeString(toCharBuffer(""));
        strings[3] = decodeString(toCharBuffer(""));
        strings[4] = decodeString(toCharBuffer(""));
        strings[5] = decodeString(toCharBuffer(""));
    }

    /**
     * Applies a position-dependent XOR to each char in place, cycling every five positions, then
     * interns the result.
     */
    private static String decodeString(final char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            decodedChars[i] ^= switch (i % 5) {
                case 0 -> 34;
                case 1 -> 7;
                case 2 -> 66;
                case 3 -> 18;
                default -> 49;
            };
        }
        return new String(decodedChars).intern();
    }

    /**
     * Only a single-character input gets an extra XOR here; other inputs are returned unchanged.
     */
    private static char[] toCharBuffer(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }
    // endregion
}
