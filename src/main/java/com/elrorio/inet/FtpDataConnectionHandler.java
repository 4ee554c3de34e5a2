/*
 * Sets up FTP data connections for each session: on start it opens an active connector toward the
 * client, installs command codecs, and binds itself to nine event types. Each command handler runs
 * the same steps. It checks the login, calls closeSession, then creates either a passive connector
 * on the control connection's local address or an active one toward a given address. It stores the
 * connector in a session attribute and sends a reply. A ProtocolFailureException is answered with
 * 530; any other throwable is logged, answered with 421, and ends the session.
 * handle(ResultEvent2) reads the stored attribute back.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FtpDataConnectionHandler
    extends BaseHandler
    implements ConnectionEventHandler3, ItemEventHandler, ResponseEventHandler3, FrameEventHandler,
        ProgressListener3, ProgressHandler, S3Listener, CloseHandler, ServiceVisitor,
        StatusHandler4 {

    protected static final String CONTROL_CONNECTOR_KEY;

    /**
     * Session attribute key under which storeConnector keeps the current connector and
     * handle(ResultEvent2) reads it.
     */
    protected static final String CONTROL_ATTRIBUTE_KEY;

    /**
     * Decoded once at class load. Index 0 is the constructor's assert text and 1 the logger name.
     * Indexes 2 and 4 are log messages, and 3, 5 and 6 are prefixes for the 228, 229 and 521
     * replies.
     */
    private static final String[] strings;

    static {
        // The finals are assigned inside the block, and the array is published to strings only
        // after all seven entries are filled.
        String[] values = new String[7];
        CONTROL_CONNECTOR_KEY = decodeString(decodeChars(""));
        CONTROL_ATTRIBUTE_KEY = decodeString(decodeChars(""));
        values[0] = decodeString(decodeChars(""));
        values[1] = decodeString(decodeChars(""));
        values[2] = decodeString(decodeChars(""));
        values[3] = decodeString(decodeChars(""));
        values[4] = decodeString(decodeChars(""));
        values[5] = decodeString(decodeChars(""));
        values[6] = decodeString(decodeChars(""));
        strings = values;
    }

    /**
     * Shared by all sessions and passed to addAttributes when a session starts.
     */
    protected static final CommandCodec[] commandHandlers = new CommandCodec[] {
            new BinaryMessageCodec(),
            new AddressCodec2(),
            new TerminatedStringCodec(),
            new HandleCodec(),
            new NoArgCommandType(),
            new EmptyMessageCodec4(),
            new PayloadMessageCodec(),
            new CommandCodec2()};

    protected final String publicHost;

    protected final PortRange portRange;

    protected final long timeout;

    /**
     * Boxed, so it may be null; both bounds are passed unchanged to every ExchangeResult.create
     * call.
     */
    protected final Integer dataPortLow;

    protected final Integer dataPortHigh;

    protected final Logger logger;

    public FtpDataConnectionHandler(String publicHost, PortRange portRange, long timeout,
                                    Integer dataPortLow, Integer dataPortHigh) {
        this.publicHost = publicHost;
        this.portRange = portRange;
        // Rejects a negative timeout; zero is accepted.
        Assert.greaterOrEqual(timeout, 0L, strings[0]);
        this.timeout = timeout;
        this.dataPortLow = dataPortLow;
        this.dataPortHigh = dataPortHigh;
        this.logger = Logger.getLogger(strings[1]);
    }

    /**
     * Order of start-up: the client connector is opened first, then codecs are added, then event
     * types are bound.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        openControlConnector(context);
        registerHandlers(context);
        bindMessageTypes(context);
    }

    public void handle(ResultEvent2 event) {
        EventContext context = event.getContext();
        try {
            // If the stored value is not an ExchangeResult the cast throws; the catch below logs
            // it and the result stays unset.
            ExchangeResult attribute = (ExchangeResult) context.getAttribute(CONTROL_ATTRIBUTE_KEY);
            if (attribute != null)
                event.setResult(attribute);
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
        }
    }

    public void handleResponse(StatusEvent2 event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            // Passive connector on the control connection's local address, limited by portRange
            // and the data port bounds; storeConnector closes any earlier one before the 200
            // reply.
            Connector connector = ExchangeResult.createPassive(context,
                    context.getConnection().getLocalAddress(), portRange, dataPortLow,
                    dataPortHigh);
            storeConnector(context, connector);
            sendMessage(context, 200);
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            // Marked handled on every path, failures included.
            event.setHandled();
        }
    }

    public void handleFrame(AddressRequest event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            TransportAddress address = event.getAddress();
            // Active connector toward the address and port carried by the request.
            Connector connector = ExchangeResult.createActive(context, address.asInetAddress(),
                    address.getPort(), dataPortLow, dataPortHigh);
            storeConnector(context, connector);
            sendMessage(context, 200);
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    public void onNotify(NameEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            Connector connector = ExchangeResult.createPassive(context,
                    context.getConnection().getLocalAddress(), portRange, dataPortLow,
                    dataPortHigh);
            storeConnector(context, connector);
            // With publicHost set and valid, that name is advertised; otherwise the connection's
            // local address is.
            String host = resolveLocalHost(context);
            TransportAddress address = new TransportAddress(host, connector.getPort());
            // Reply 229 carries the strings[5] prefix and the address as formatted by
            // TransportAddressCodec.
            sendText(context, 229, strings[5] + new TransportAddressCodec().formatAddress(address)
                    + "");
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    public void handleProgress(RequestEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            HandleBoundPacket packet = event.getRequest();
            // Only TokenType.alpha is accepted. Any other owner gets 521 naming alpha and no new
            // connector, although closeSession has already run.
            if (packet.getOwner() == TokenType.alpha) {
                Connector connector = ExchangeResult.createActive(context,
                        packet.getInetAddress(), packet.getPort(), dataPortLow, dataPortHigh);
                storeConnector(context, connector);
                sendMessage(context, 200);
            } else {
                sendText(context, 521, strings[6] + TokenType.alpha + "");
            }
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    public void onEvent(NoArgCommand2 event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            Connector connector = ExchangeResult.createPassive(context,
                    context.getConnection().getLocalAddress(), portRange, dataPortLow,
                    dataPortHigh);
            storeConnector(context, connector);
            String host = resolveLocalHost(context);
            // Resolves the advertised host to raw address bytes; a name that cannot be resolved
            // throws and goes to reportFailure.
            HandleBoundPacket packet =
                    new HandleBoundPacket(InetAddress.getByName(host).getAddress(),
                            connector.getPort(), TokenType.alpha);
            sendText(context, 228, strings[3] + ReplyEncoder.encode(packet) + "");
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    public void handleClose(SimpleEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            Connector connector = ExchangeResult.createPassive(context,
                    context.getConnection().getLocalAddress(), portRange, dataPortLow,
                    dataPortHigh);
            storeConnector(context, connector);
            String host = resolveLocalHost(context);
            // Same host resolution as above, with the address and port formatted by
            // TransportAddressFormat for the 227 reply.
            AddressAndPort address = new AddressAndPort(InetAddress.getByName(host).getAddress(),
                    connector.getPort());
            sendText(context,
                    227,
                    "" + TransportAddressFormat.format(address) + ""
            );
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    public void visitService(PeerEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            AddressAndPort address = event.getPeer();
            Connector connector = ExchangeResult.createActive(context, address.getInetAddress(),
                    address.getPort(), dataPortLow, dataPortHigh);
            storeConnector(context, connector);
            sendMessage(context, 200 /*Command OK*/);
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    public void handleStatus(BareEvent event) {
        ClientSessionContext context = event.getSession();
        try {
            attachContext(context);
            closeSession(context);
            Connector connector = ExchangeResult.createPassive(context,
                    context.getConnection().getLocalAddress(), portRange, dataPortLow,
                    dataPortHigh);
            storeConnector(context, connector);
            // The reply text is only the port number; for example, port 40000 sends "40000".
            sendText(context, 227, Integer.toString(connector.getPort()));
        } catch (ProtocolFailureException e) {
            sendMessage(context, 530 /*Not logged on.*/);
        } catch (Throwable t) {
            reportFailure(context, t);
        } finally {
            event.setHandled();
        }
    }

    protected void openControlConnector(ClientSessionContext context) {
        try {
            // Active connector to the client's remote port minus one; for example, remote port
            // 5001 gives 5000.
            Connector conn =
                    ExchangeResult.createActive(context, context.getConnection().getRemoteAddress(),
                                                context.getConnection().getRemotePort() - 1,
                                                dataPortLow, dataPortHigh);
            storeConnector(context, conn);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[4], e);
            context.disconnect();
        }
    }

    protected void registerHandlers(ClientSessionContext context) {
        addAttributes(context, commandHandlers);
    }

    protected void bindMessageTypes(ClientSessionContext context) {
        context.bind(ResultEvent2.class, this);
        context.bind(StatusEvent2.class, this);
        context.bind(AddressRequest.class, this);
        context.bind(NameEvent.class, this);
        context.bind(RequestEvent.class, this);
        context.bind(NoArgCommand2.class, this);
        context.bind(SimpleEvent.class, this);
        context.bind(PeerEvent.class, this);
        context.bind(BareEvent.class, this);
    }

    /**
     * Its only effect is the check done by getAccount; the returned value is discarded.
     */
    protected void attachContext(ClientSessionContext context)
        throws ProtocolFailureException {
        getAccount(context);
    }

    protected String resolveLocalHost(ClientSessionContext context) {
        return StringTools.isValidString(publicHost)
                ? publicHost
                : context.getConnection().getLocalAddress();
    }

    protected void storeConnector(ClientSessionContext context, Connector connector)
        throws IOException {
        connector.setTimeout(timeout);
        // The earlier connector is closed before it is replaced, so a session keeps one at a time.
        // If that close throws, the new connector is not stored and the caller's catch sends 421.
        Connector attribute = (Connector) context.getAttribute(CONTROL_ATTRIBUTE_KEY);
        if (attribute != null) {
            attribute.close();
        }
        context.setAttribute(CONTROL_ATTRIBUTE_KEY, connector);
    }

    /**
     * Logs, replies 421, then disconnects, so the reply is sent before the connection drops.
     */
    private void reportFailure(ClientSessionContext context, Throwable t) {
        logger.log(Level.WARNING, strings[4], t);
        sendMessage(context, 421);
        context.disconnect();
    }

    /** XOR key for string obfuscation */
    private static final int XOR_KEY = 0x72;

    /** Number of key variants */
    private static final int KEY_VARIANT_MOD = 5;

    /**
     * Changes only a one-character string, XOR-ing it with XOR_KEY; the array is new, so
     * decodeString may change it in place.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        char[] result = chars;
        if (chars.length == 1) {
            result[0] ^= XOR_KEY;
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Keys by index mod 5 are 28, 120, 65, 5 and XOR_KEY; for example, index 9 gives 9 % 5
            // = 4 and key 0x72.
            int key = switch (i % KEY_VARIANT_MOD) {
                case 0 -> 28;
                case 1 -> 120;
                case 2 -> 65;
                case 3 -> 5;
                default -> XOR_KEY;
            };
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
