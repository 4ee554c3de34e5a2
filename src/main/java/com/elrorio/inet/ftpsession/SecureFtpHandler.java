/*
 * FTP session handler that runs the control connection over TLS from the first byte and can secure
 * data connections too. handle wraps the socket, through wrapConnection and createSocketFactory,
 * before the banner is sent. bindEvents routes the clear-channel, integer-parameter, data-security
 * and named-value events to this object, and those events switch session attributes.
 * openDataConnection later reads those attributes to decide whether, and in which client mode,
 * each data connection is wrapped. closeSession readjusts the TLS wrapper before the base class
 * tears the session down.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ExchangeResult;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ExecutionEventHandler;
import com.elrorio.inet.IntParameterCodec;
import com.elrorio.inet.IntParameterListener;
import com.elrorio.inet.IntParameter;
import com.elrorio.inet.KeyStoreEvent;
import com.elrorio.inet.NameMessageCodec;
import com.elrorio.inet.NamedValueEvent;
import com.elrorio.inet.NamedValueListener;
import com.elrorio.inet.PlainCommandCodec;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.DataSecurityEvent;
import com.elrorio.inet.DataSecurityListener;
import com.elrorio.inet.ClearChannelEvent;
import com.elrorio.inet.StatusMessageCodec;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.ValueEvent3;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.net.ssl.SSLContextTools;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SecureFtpHandler extends FtpSessionHandler implements ExecutionEventHandler, IntParameterListener, DataSecurityListener, NamedValueListener {

    /**
     * Session attribute key under which a zero IntParameter value is stored.
     */
    protected static final String transferOffsetKey = decode("");

    /**
     * Session attribute key; its presence selects client mode when a data connection is wrapped,
     * and it is reported by handleDataProtectionCommand.
     */
    protected static final String dataProtectionKey = decode("");

    /**
     * Shared codecs added to every session in registerCommands.
     */
    protected static final CommandCodec[] codecs = new CommandCodec[]{new StatusMessageCodec(), new IntParameterCodec(), new NameMessageCodec(), new PlainCommandCodec()};

    /**
     * Key and chain used for every SSLContext built in createSocketFactory; both must be non-null.
     */
    protected final PrivateKey privateKey;

    protected final Certificate[] certificates;

    /**
     * Applied to the control wrapper when a ClearChannelEvent drops TLS.
     */
    protected final boolean shutdownSslOnClose;

    /**
     * Passed as the shutdown flag when wrapping data connections.
     */
    protected final boolean shutdownSslOnDataClose;

    /**
     * Need-client-auth flag for the control connection handshake.
     */
    protected final boolean clientAuthOnControl;

    /**
     * Need-client-auth flag for data connection handshakes.
     */
    protected final boolean clientAuthOnData;

    /**
     * Read from isForceDataChannelEncryption. When true, a new session starts with the messages[3]
     * attribute set, and that attribute is what makes openDataConnection wrap data connections.
     */
    protected final boolean plaintextAllowed;

    /**
     * Configured cipher suite names, intersected with each socket's supported suites.
     */
    protected final List<String> cipherSuites;

    public SecureFtpHandler(SslConfig config) {
        super(config);

        this.privateKey = config.getPrivateKey();
        Assert.notNull(privateKey);

        this.certificates = config.getCertificateChain();
        Assert.notNull(certificates);

        this.shutdownSslOnClose = config.isShutdownSsl();
        this.shutdownSslOnDataClose = config.isShutdownDataSsl();
        this.clientAuthOnControl = config.isCommandNeedClientAuth();
        this.clientAuthOnData = config.isDataNeedClientAuth();

        this.plaintextAllowed = config.isForceDataChannelEncryption();

        this.cipherSuites = CollectionTools.list(config.getCipherSuites());
        // At least one configured suite is required. This does not ensure that any of them is
        // supported by the socket.
        Assert.greaterOrEqual(cipherSuites.size(), 1L, messages[13]);
    }

    @Override
    public void handle(HandledEvent event) {
        ClientSessionContext session = event.getSession();
        try {
            // The connection is replaced by its TLS wrapper, and the handshake completes, before
            // the timeout is applied. The timeout must be set on the new connection returned from
            // wrapConnection, not on the raw socket.
            announceConnection(session);
            session.setConnection(wrapConnection(session, session.getConnection(), false, clientAuthOnControl, false));
            session.getConnection().setTimeout(timeout);
            session.setAttribute(messages[3], plaintextAllowed ? Boolean.TRUE : null);
            sendBanner(session);
        } catch (RequestFailure requestFailure) {
            session.setAttribute(messages[9], requestFailure.getMessage());
            sendText(session, 421, getMessage((EventContext) session, messages[11]));
            session.disconnect();
        } catch (RequestFailedException requestFailedException) {
            session.setAttribute(messages[9], requestFailedException.getMessage());
            sendText(session, 421, getMessage((EventContext) session, messages[10]));
            session.disconnect();
        } catch (Throwable trowable) {
            logHandlerFailure(trowable);
            sendMessage(session, 421);
            session.disconnect();
        } finally {
            event.setHandled();
        }
    }

    /**
     * If the control connection is TLS, the 200 reply is sent while it is still encrypted. The
     * session is then switched to the plain socket before the wrapper is closed, so later replies
     * use the plain connection. Without TLS the reply is 534.
     */
    public void onEvent(ClearChannelEvent statusEvent) {
        ClientSessionContext session = statusEvent.getSession();
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            sendMessage(session, 200);
            SSLSocketConnection socketConnection = ((SSLSocketConnection) connection);
            socketConnection.setShutdownSSL(shutdownSslOnClose);
            session.setConnection(socketConnection.toSocketConnection());
            socketConnection.close();
        } else {
            sendMessage(session, 534);
        }
        statusEvent.setHandled();
    }

    /**
     * Only a value of zero is stored, as a Long under transferOffsetKey, with a standard 200. Any
     * other value, for example 1024, stores nothing and replies 200 with the text in messages[0].
     */
    public void onEvent(IntParameter intParameter) {
        ClientSessionContext session = intParameter.getSession();
        int cpsz = intParameter.getValue();
        if (cpsz == 0) {
            session.setAttribute(transferOffsetKey, new Long(cpsz));
            sendMessage(session, 200);
        } else {
            sendText(session, 200, messages[0]);
        }
        intParameter.setHandled();
    }

    /**
     * The first matching argument sets the messages[3] attribute. The second removes it only when
     * plaintextAllowed is false and otherwise replies 534. Any other argument gets 536; in every
     * case the event is marked handled.
     */
    public void handle(DataSecurityEvent ccc) {
        ClientSessionContext session = ccc.getSession();
        String arg = ccc.getValue();
        if ("".equalsIgnoreCase(arg)) {
            session.setAttribute(messages[3], Boolean.TRUE);
            sendMessage(session, 200);
        } else if ("".equalsIgnoreCase(arg)) {
            if (!plaintextAllowed) {
                session.removeAttribute(messages[3]);
                sendMessage(session, 200);
            } else {
                sendMessage(session, 534);
            }
        } else {
            sendMessage(session, 536);
        }
        ccc.setHandled();
    }

    /**
     * messages[7] sets dataProtectionKey and messages[6] removes it. Any other argument changes
     * nothing and only reports the current state, using messages[5] when the key is set and
     * messages[8] when it is not.
     */
    public void handleDataProtectionCommand(NamedValueEvent prot) {
        ClientSessionContext session = prot.getSession();
        String arg = prot.getValue();
        if (messages[7].equalsIgnoreCase(arg)) {
            session.setAttribute(dataProtectionKey, Boolean.TRUE);
            sendText(session, 200, messages[5]);
        } else if (messages[6].equalsIgnoreCase(arg)) {
            session.removeAttribute(dataProtectionKey);
            sendText(session, 200, messages[8]);
        } else {
            sendText(session, 200, session.getAttribute(dataProtectionKey) != null ? messages[5] : messages[8]);
        }
        prot.setHandled();
    }

    @Override
    protected void registerCommands(ClientSessionContext context) {
        super.registerCommands(context);
        // The TLS command codecs are added after the base class registers its own.
        addAttributes(context, codecs);
    }

    @Override
    protected void bindEvents(ClientSessionContext context) {
        super.bindEvents(context);
        context.bind(ClearChannelEvent.class, this);
        context.bind(IntParameter.class, this);
        context.bind(DataSecurityEvent.class, this);
        context.bind(NamedValueEvent.class, this);
    }

    /**
     * Despite its name, the third parameter sets client mode on the SSLSocket and the fourth sets
     * need-client-auth. The wrapper owns the socket, and startHandshake runs before returning, so
     * handshake failures surface here as exceptions.
     */
    protected Connection wrapConnection(ClientSessionContext context, Connection source, boolean clientAuth,
                                        boolean clientNeededAuth, boolean shutdownSsl)
                                        throws IOException, HandleException {

        SSLSocketConnection dest = new SSLSocketConnection((SocketConnection)source, createSocketFactory(context));
        dest.setOwner(true);
        dest.getSocket().setUseClientMode(clientAuth);
        dest.getSocket().setNeedClientAuth(clientNeededAuth);
        restrictCipherSuites(dest.getSocket());
        dest.setShutdownSSL(shutdownSsl);
        dest.getSocket().startHandshake();
        return dest;
    }

    protected void restrictCipherSuites(SSLSocket socket) {
        // Keeps only suites that are present both in the socket's supported list and in
        // cipherSuites, compared ignoring case. For example, configured "tls_x" matches supported
        // "TLS_X".
        Collection filtered = Algorithms.intersection(ArrayIterator.iterator(socket.getSupportedCipherSuites()), cipherSuites, new IgnoreCaseMatcher(this));
        socket.setEnabledCipherSuites(((String[])filtered.toArray(new String[filtered.size()])));
    }

    @Override
    protected StreamTransferTask openDataConnection(ResultEvent3 event) {
        ClientSessionContext context = (ClientSessionContext) event.getContext();
        Connection connection = null;
        try {
            // The transfer endpoint comes from firing ResultEvent2. A passive endpoint's port goes
            // into the 150 text, which is sent before the connection is opened, so a later failure
            // sends 425 after that 150.
            ExchangeResult attempt = new ResultEvent2(context).fire().getResult();
            if (attempt.isPassive()) {
                sendText(context, 150, Integer.toString(attempt.getPort()));
            } else {
                sendMessage(context, 150);
            }
            connection = attempt.openConnection();
            // The last argument is true for an active connection.
            checkDataConnection(context, connection, !attempt.isPassive());
            if (context.getAttribute(messages[3]) != null) {
                // Wrapping happens only when messages[3] is set on the session. Client mode is
                // used only when dataProtectionKey is set and the event is not cancelled.
                connection = wrapConnection(context, connection, context.getAttribute(dataProtectionKey) != null && !event.isCancelled(), this.clientAuthOnData, this.shutdownSslOnDataClose);
            }
            TransferMode source = new ValueEvent3(context).dispatch().getValue();
            StreamTransferTask task = new StreamTransferTask(context, connection, source);
            // The task is stored under messages[4] before it is returned.
            context.setAttribute(messages[4], task);
            return task;
        } catch (Throwable throwable) {
            if (connection != null) {
                connection.close();
            }
            sendMessage(context, 425);
            return null;
        }
    }

    @Override
    protected void closeSession(ClientSessionContext context) {
        Connection connection = context.getConnection();
        // Before the base class closes the session, an SSL control connection is marked as owning
        // its socket and its SSL shutdown flag is cleared. This overrides any value set earlier by
        // ClearChannelEvent handling.
        if (connection instanceof SSLSocketConnection) {
            ((SSLSocketConnection) connection).setOwner(true);
            ((SSLSocketConnection) connection).setShutdownSSL(false);
        }
        super.closeSession(context);
    }

    protected SSLSocketFactory createSocketFactory(ClientSessionContext context) throws HandleException {
        KeyStoreEvent e = new KeyStoreEvent(context);
        // Trusted authorities are gathered by dispatching a KeyStoreEvent.
        Certificate[] authorities = e.dispatch().getAllCertificates();
        try {
            return SSLContextTools.createContext(messages[2], privateKey, certificates, authorities, SSLContextTools.DEFAULT_PARAMETERS, false)
                    .getSocketFactory();
        } catch (Throwable t) {
            // Any failure building the context becomes a RuntimeException with messages[1]; the
            // cause is not attached.
            throw new RuntimeException(messages[1]);
        }
    }

    private void logHandlerFailure(Throwable trowable) {
        // The failure is logged only when FINE is enabled.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, messages[12], trowable);
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        // Same XOR scheme as in the other handlers, with its own five-key cycle and its own
        // single-character key.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 13;
        }

        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] ^= key;
        }

        return new String(chars).intern();
    }

    /**
     * Declared after the static fields that call decode. This is safe because decode is a method
     * and does not read this array.
     */
    private static final String[] messages = new String[]{decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode(""),
                                                         decode("")};
}
