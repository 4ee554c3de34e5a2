/*
 * Runs a management endpoint over TLS: it listens on the configured host and port, logs in a
 * connecting manager client by password, and then serves configuration, indexing and trigger
 * requests over a per-session message channel. actualStart reads the configuration and keystore,
 * starts the listener thread and binds PayloadEvent2 on the service context; each PayloadEvent2
 * then prepares a new session with an id sequence, a MessageChannel, the assemblers and bindings
 * for the session events this class handles. HandledEvent drives the login handshake, after which
 * incoming messages reach the typed handle methods, most of which reply with an OkMsg, an ErrorMsg
 * or a data message carrying the request's id. handle(ServiceEvent) writes messages and
 * handle(ConnectionEventData) reads them, both through the channel stored on the session. The
 * configuration field is shared by all sessions; its get and set handlers are synchronized, and a
 * change of binding restarts the listener.
 */
package com.elrorio.inet.mft.subsystems.management.service;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.ConnectionEventHandler2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ConnectionHandlerTask;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.ObjectEvent;
import com.elrorio.inet.ObjectEventHandler;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestEventHandler2;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.SessionLifecycleHandler;
import com.elrorio.inet.StatusEventHandler5;
import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.SearchingServiceRequest;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.GetIdRequest$Handler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.HelloMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown$Handler;
import com.elrorio.inet.mft.management.common.MessageChannel;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.common.PasswordMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Handler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg$Handler;
import com.elrorio.inet.mft.management.messages.QuitMsg$Assembler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage$Handler;
import com.elrorio.inet.mft.management.messages.RunTriggerMessage$Assembler;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartFileIndexingMsg$Assembler;
import com.elrorio.inet.mft.management.server.DelayEvent;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.MutableSearchingServiceRequest;
import com.elrorio.inet.mft.VisitRequest;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.TemplateLookupRequest;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptorDelegate;
import com.elrorio.inet.vfs.QuotaDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.xml.XMLDataWriter;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.task.MultiThreadedExecutor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * One instance serves every session: the context binds PayloadEvent2 to it, and each session binds
 * its own event classes to it, so the handle overloads below are picked by the event type
 * dispatched.
 */
public class ServerManagementService extends AbstractService<EventContext> implements GetIdRequest$Handler, ExchangeEventHandler,
        ConnectionEventHandler2, ObjectEventHandler, SessionLifecycleHandler, ConnectionEventHandler3, MessageHandler, ManagerMsgUnknown$Handler,
        HeartBeatMsg$Handler, QuitMsg$Handler, GetManagerConfigurationMsg$Handler, SetManagerConfigurationMsg$Handler,
        GetSearchingServiceConfigurationMsg$Handler, SetSearchingServiceConfigurationMsg$Handler, StartFileIndexingMsg$Handler,
        RunTriggerMessage$Handler, StatusEventHandler5, RequestEventHandler2 {

    // =================================================================================================================
    protected static final ManagerMsgAssembler[] ASSEMBLERS;
    private static final int MAX_MESSAGE_LENGTH;

    static {
        // Assemblers handed to ManagerService.registerAssemblers for every new session in
        // handle(PayloadEvent2), so that session can build and parse the listed manager messages.
        ASSEMBLERS = new ManagerMsgAssembler[]{
                new HelloMsgAssembler(),
                new PasswordMsgAssembler(),
                new OkMsgAssembler(),
                new ErrorMsgAssembler(),
                new HeartBeatMsg$Assembler(),
                new QuitMsg$Assembler(),
                new GetManagerConfigurationMsg$Assembler(),
                new ManagerConfigurationMsg$Assembler(),
                new SetManagerConfigurationMsg$Assembler(),
                new OkMsgAssembler(),
                new ErrorMsgAssembler(),
                new GetSearchingServiceConfigurationMsg$Assembler(),
                new SearchingServiceConfigurationMsg$Assembler(),
                new SetSearchingServiceConfigurationMsg$Assembler(),
                new StartFileIndexingMsg$Assembler(),
                new RunTriggerMessage$Assembler()
        };
        // Upper bound used by adjustMessage when error details are put into an ErrorMsg.
        MAX_MESSAGE_LENGTH = 128;

        // Registered in the static initializer so these types can be serialized by XMLDataWriter
        // before any instance exists, for example when a configuration is written.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new VirtualFileDescriptorDelegate());
        XMLDataWriter.registerDelegate(Group.class, new QuotaDelegate());
    }

    // =================================================================================================================
    private static final String MESSAGE_CHANNEL_KEY = xorDecode(prepare(""));
    /**
     * Session attribute key under which handle(PayloadEvent2) stores the per-session id Sequence
     * read by handle(GetIdRequest).
     */
    private static final String ID_SEQUENCE_KEY = xorDecode(prepare(""));

    /**
     * Filled by the static block near the end of the class; because static initializers run in
     * textual order, only code that runs after class initialization may read it.
     */
    private static final String[] strings;

    /**
     * Source and target of the manager configuration: read in actualStart and rewritten when a
     * SetManagerConfigurationMsg is accepted.
     */
    private final DataFile<ManagerConfiguration> configurationFile;
    private final DataFile<KeyStore> keystoreFile;
    private final String keystorePassword;
    private final Logger logger;
    /**
     * Built once in actualStart from the keystore and reused by protectConnection for every
     * accepted connection.
     */
    private SSLContext sslContext;
    /**
     * Null until actualStart runs; replaced only after a new configuration has been written to the
     * file.
     */
    private ManagerConfiguration configuration;
    /**
     * Listener task of the current engine; startEngine replaces it and stopEngine cancels it.
     */
    private ConnectionTask task;

    // =================================================================================================================
    public ServerManagementService(DataFile<ManagerConfiguration> configurationFile, DataFile<KeyStore> keystoreFile, String keystorePassword) {
        int count = startCount2;
        // Each argument is checked before assignment so a missing file or password fails at
        // construction rather than at start.
        Assert.notNull(keystoreFile);

        this.keystoreFile = keystoreFile;
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(keystorePassword);
        this.keystorePassword = keystorePassword;
        // The logger is created here, so every later log call relies on construction having
        // completed.
        logger = Logger.getLogger(strings[2]);
        logger.log(Level.INFO, strings[3]);
        logger.log(Level.CONFIG, strings[4] + this);
        if (count != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public void handle(GetIdRequest request) {
        // Ids come from the session's own Sequence, so two sessions may hand out the same id; the
        // attribute is only set in handle(PayloadEvent2), which must run first.
        request.setId(((Sequence) request.getSession().getAttribute(ID_SEQUENCE_KEY)).nextValue());
    }

    // =================================================================================================================
    public void handle(ServiceEvent event) {
        // Writes one outgoing ManagerMsg: the event target is cast to ManagerMsg, written to the
        // session's channel, then announced through an ObjectEvent that handle(ObjectEvent) logs.
        ClientSessionContext clientSession = event.getSession();

        try {
            MessageChannel channel = (MessageChannel) clientSession.getAttribute(MESSAGE_CHANNEL_KEY);
            channel.writeMessage((ManagerMsg) event.getTarget());
            new ObjectEvent(clientSession, event.getTarget()).dispatch();
            event.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[8], e);
            clientSession.disconnect();
        }
    }

    // =================================================================================================================
    public void handle(ConnectionEventData data) {
        // Reads the next incoming message from the session's channel, announces it with a
        // SessionEvent that handle(SessionEvent) logs, and returns it as the response; the
        // handshake uses this to receive the PasswordMsg.
        ClientSessionContext clientSession = data.getSession();

        try {
            MessageChannel channel = (MessageChannel) clientSession.getAttribute(MESSAGE_CHANNEL_KEY);
            ManagerMsg msg = channel.readMessage(clientSession);
            new SessionEvent(clientSession, msg).dispatch();
            data.setResponse(msg);
        } catch (Throwable e) {
            logger.log(Level.FINE, strings[20], e);
            clientSession.disconnect();
        }
    }

    // =================================================================================================================
    public void handle(ObjectEvent event) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, strings[37] + event.getNamedEvent());
    }

    // =================================================================================================================
    public void handle(SessionEvent event) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, strings[17] + event.getSession());
    }

    // =================================================================================================================
    public void handle(PayloadEvent2 event) {
        // Prepares a newly accepted session; this is the only handler bound on the shared context,
        // by attach.
        ClientSessionContext clientSession = event.getPayload();
        // Per-session id range runs from 0 to Integer.MAX_VALUE.
        clientSession.setAttribute(ID_SEQUENCE_KEY, new Sequence(0L, (long) Integer.MAX_VALUE));

        // The channel and the assemblers must be in place before any session event is bound,
        // because the handlers below read the channel from the session attribute.
        initMessageChannel(clientSession);
        ManagerService.registerAssemblers(clientSession, ASSEMBLERS);

        bindSessionEvents(clientSession);
    }

    // =================================================================================================================
    public void handle(HandlerEvent event) {
        int count = startCount2;
        // Tells the domains returned by DomainsQueryEvent that a manager connected, passing the
        // session connection's remote address.
        for (Domain domain : new DomainsQueryEvent(context).dispatch().getDomains()) {
            new ManagerConnectedEvent(domain, event.getSessionContext().getConnection().getRemoteAddress()).fire();
            if (count != 0) {
                break;
            }
        }
    }

    // =================================================================================================================
    public void handle(SessionEvent2 event) {
        int count = startCount2;
        // Counterpart of the connect notification: fires ManagerDisconnectedEvent with the same
        // remote address for the domains returned by DomainsQueryEvent.
        for (Domain domain : new DomainsQueryEvent(context).dispatch().getDomains()) {
            new ManagerDisconnectedEvent(domain, event.getSessionContext().getConnection().getRemoteAddress()).fire();
            if (count != 0) {
                break;
            }
        }
    }

    // =================================================================================================================
    public void handle(HandledEvent event) {
        // Starts at 0 so an ErrorMsg sent before the PasswordMsg arrives carries id 0; after a
        // PasswordMsg is read it carries that message's id.
        long id = 0;
        ClientSessionContext clientSession = event.getSession();
        try {
            Connection connection = clientSession.getConnection();
            // A ResourceRequest with the peer's address and port is posted before any data is
            // exchanged; a PermissionException raised from here or later ends in the
            // PermissionException branch.
            context.post(new ResourceRequest(connection.getRemoteAddress(), connection.getRemotePort(), false));
            // The plain connection is replaced by a TLS server-side one, and it is set on the
            // session before the hello is sent, so the hello and the password exchange use the TLS
            // connection.
            connection = protectConnection(connection);
            // During the handshake the timeout comes from DelayEvent, given the configured
            // connection timeout; once the password is accepted the configured value itself is
            // restored.
            connection.setTimeout(new DelayEvent(context).dispatch().getTimeout(configuration.getConnectionTimeout()));
            clientSession.setConnection(connection);
            HelloMsg.createOutgoing(clientSession).send();
            // Reads the client's reply through handle(ConnectionEventData); a reply that is not a
            // PasswordMsg fails the cast and falls into the generic Exception branch.
            PasswordMsg msg = (PasswordMsg) new ConnectionEventData(clientSession).dispatch().getResponse();
            id = msg.getId();
            checkPassword(msg);
            connection.setTimeout(configuration.getConnectionTimeout());
            new OkMsg(clientSession, id).send();
            new UserLoginEvent(context, clientSession, "", null, true, "").fire();
        } catch (InterruptedIOException e) {
            logger.log(Level.WARNING, strings[31], e);
            new UserLoginEvent(context, clientSession, "", null, false, strings[36]).fire();
            clientSession.disconnect();
        } catch (IOException e) {
            logger.log(Level.WARNING, strings[29], e);
            clientSession.disconnect();
        } catch (PermissionException e) {
            logger.log(Level.WARNING, strings[32], e);
            new ErrorMsg(clientSession, id, strings[35], "").send();
            clientSession.disconnect();
        } catch (BadPasswordException e) {
            logger.log(Level.WARNING, strings[33], e);
            new ErrorMsg(clientSession, id, strings[27], "").send();
            new UserLoginEvent(context, clientSession, "", null, false, strings[28]).fire();
            clientSession.disconnect();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[30], e);
            new ErrorMsg(clientSession, id, strings[34], "").send();
            clientSession.disconnect();
        } finally {
            // The handshake event is marked handled on every outcome, success or failure.
            event.setHandled();
        }
    }

    public void handle(ManagerMsgUnknown unknownMessage) {
        // Replies with an error whose details are the unknown message's toString; unlike
        // sendErrorMsg, these details are not shortened.
        new ErrorMsg(unknownMessage.getSession(), unknownMessage.getId(), strings[6], unknownMessage.toString()).send();
        unknownMessage.setHandled();
    }


    // =================================================================================================================
    public void handle(HeartBeatMsg msg) {
        // Heartbeats need no reply; marking the message handled is all that is required.
        msg.setHandled();
    }

    // =================================================================================================================
    public void handle(QuitMsg msg) {
        // The session is disconnected first and the message marked handled afterwards; no OkMsg is
        // sent.
        msg.getSession().disconnect();
        msg.setHandled();
    }

    // =================================================================================================================
    public synchronized void handle(GetManagerConfigurationMsg msg) {
        // Synchronized with the setter, so the reply never carries a configuration that is part
        // way through being replaced.
        new ManagerConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        msg.setHandled();
    }

    // =================================================================================================================
    public synchronized void handle(SetManagerConfigurationMsg msg) {
        ManagerConfiguration newConfiguration = msg.getConfiguration();
        try {
            // if binding changed, then restart connection
            if (!configuration.isSameBinding(newConfiguration)) {
                // The old listener is cancelled before the new one starts on the new host and
                // port; if startEngine throws, the file and the configuration field stay unchanged
                // and an ErrorMsg is returned.
                stopEngine();
                startEngine(newConfiguration);
            }
            // save new configuration
            configurationFile.write(newConfiguration);
            // The field changes only after the write succeeds, so a failed write leaves the
            // previous configuration in memory.
            configuration = newConfiguration;

            new OkMsg(msg.getSession(), msg.getId()).send();
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[23], e);
            new ErrorMsg(msg.getSession(), msg.getId(), strings[22], e.getMessage()).send();
        } finally {
            msg.setHandled();
        }
    }

    // =================================================================================================================
    public void handle(GetSearchingServiceConfigurationMsg msg) {
        try {
            // The posted request is filled in by its handler, and the configuration is read back
            // from the returned request.
            MutableSearchingServiceRequest request = new MutableSearchingServiceRequest();
            SearchingServiceConfiguration configuration = context.post(request).getConfiguration();
            new SearchingServiceConfigurationMsg(msg.getSession(), msg.getId(), configuration).send();
        } catch (Exception e) {
            logErrorGetSearchingServiceConfiguration(e);
            // Error details pass through sendErrorMsg, so a null exception message becomes an
            // empty string and a long one is cut to MAX_MESSAGE_LENGTH.
            sendErrorMsg(msg.getSession(), msg.getId(), strings[1], e.getMessage());
        } finally {
            msg.setHandled();
        }
    }

    // =================================================================================================================
    public void handle(SetSearchingServiceConfigurationMsg msg) {
        try {
            // The new searching configuration is posted on the context; the reply is an OkMsg once
            // post returns without an exception.
            SearchingServiceRequest request = new SearchingServiceRequest(msg.getConfiguration());
            context.post(request);
            new OkMsg(msg.getSession(), msg.getId()).send();
        } catch (Exception e) {
            logErrorSetSearchingServiceConfiguration(e);
            sendErrorMsg(msg.getSession(), msg.getId(), strings[5], e.getMessage());
        } finally {
            msg.setHandled();
        }
    }

    // =================================================================================================================
    public void handle(StartFileIndexingMsg msg) {
        try {
            // Posts a VisitRequest on the context and acknowledges right away; the OkMsg confirms
            // the request was posted.
            context.post(new VisitRequest());
            new OkMsg(msg.getSession(), msg.getId()).send();
        } catch (Exception e) {
            logErrorStartingIndexing(e);
            sendErrorMsg(msg.getSession(), msg.getId(), strings[26], e.getMessage());
        } finally {
            msg.setHandled();
        }
    }

    // =================================================================================================================
    public void handle(RunTriggerMessage message) {
        try {
            // An unknown domain name raises NoSuchDomainException, which is answered with the
            // DOMAIN_NOT_FOUND error and, unlike other failures, is not logged.
            Domain domain = getDomain(message.getDomainName());
            // The TemplateLookupRequest is posted on the domain itself, not on the service
            // context, carrying both the domain and the trigger name.
            domain.post(new TemplateLookupRequest(message.getDomainName(), message.getTriggerName()));
            new OkMsg(message.getSession(), message.getId()).send();
        } catch (NoSuchDomainException e) {
            sendDomainErrorMsg(message.getSession(), message.getId());
        } catch (Exception e) {
            logErrorRunTrigger(message.getDomainName(), message.getTriggerName(), e);
            sendErrorMsg(message.getSession(), message.getId(), strings[16], e.getMessage());
        } finally {
            message.setHandled();
        }
    }

    // =================================================================================================================
    @Override
    public String toString() {

        // Used by the CONFIG log entries in the constructor and in actualStart; the SSL context,
        // configuration and task show as null before the service starts.
        return strings[11] + configurationFile + strings[15] + keystoreFile + strings[12] + strings[14] + sslContext + strings[10] + configuration + strings[13] + task + '}';
    }

    // =================================================================================================================
    @Override
    protected void actualStart() throws Exception {
        int count = startCount2;
        // Order matters: the configuration and SSL context must exist before the engine accepts
        // connections, and attach comes last so sessions are only prepared once the service is
        // fully set up.
        configuration = configurationFile.read();
        sslContext = createSSLContext();
        startEngine(configuration);
        logger.log(Level.INFO, strings[9]);
        logger.log(Level.CONFIG, strings[4] + this);
        attach();
        if (AbstractEvent.toggled) {
            count++;
            startCount2 = count;
        }
    }

    private SSLContext createSSLContext() throws Exception {
        // Reads the keystore and uses the same password given to the constructor when building the
        // context.
        KeyStore keystore = keystoreFile.read();
        // Uses the context in server mode, with client certificates required, in
        // protectConnection.
        return SSLContextTools.createContext(strings[7],
                keystore,
                keystorePassword,
                SSLContextTools.DEFAULT_PARAMETERS,
                false);
    }

    // =================================================================================================================
    @Override
    protected void actualStop() {
        // Unbinding first stops new sessions from being set up before the listener is cancelled;
        // sessions that are already connected are not closed here.
        detach();
        stopEngine();
        logger.log(Level.INFO, strings[39]);
    }

    // =================================================================================================================
    @Override
    protected void actualDispose() {
        // Fires a NotifyEvent on the context, then logs.
        new NotifyEvent(context).fire();
        logger.log(Level.INFO, strings[19]);
    }

    // =================================================================================================================
    private void startEngine(ManagerConfiguration configuration) throws Exception {
        // Listens on the host and port of the configuration passed in, which may be a new one not
        // yet stored in the configuration field.
        PassiveSocketConnector connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(),
                null,
                null);
        task = new ConnectionHandlerTask(connector, context, new MultiThreadedExecutor(true));

        // The listener runs on its own non-daemon thread, so it keeps the JVM alive until
        // stopEngine cancels the task.
        Thread engine = new Thread(task);
        engine.setDaemon(false);
        engine.start();
    }

    // =================================================================================================================
    private void stopEngine() {
        // Cancels the current task only; startEngine must have run before, since the task field is
        // set only there.
        task.cancel();
    }

    // =================================================================================================================
    private void bindSessionEvents(ClientSessionContext clientSession) {
        // Binds the session events and messages to this instance; PayloadEvent2 is left out
        // because it is bound on the shared context by attach.
        for (Class clazz : new Class[]{GetIdRequest.class,
                ServiceEvent.class,
                ConnectionEventData.class,
                ObjectEvent.class,
                SessionEvent.class,
                HandledEvent.class,
                HandlerEvent.class,
                SessionEvent2.class,
                ManagerMsgUnknown.class,
                HeartBeatMsg.class,
                QuitMsg.class,
                GetManagerConfigurationMsg.class,
                SetManagerConfigurationMsg.class,
                GetSearchingServiceConfigurationMsg.class,
                SetSearchingServiceConfigurationMsg.class,
                StartFileIndexingMsg.class,
                RunTriggerMessage.class
        }) {
            clientSession.bind(clazz, this);
        }
    }

    // =================================================================================================================
    private Connection protectConnection(Connection connection) throws IOException {
        // Accepts only SocketConnection instances; any other connection type fails the cast.
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) connection, sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        // Server mode with required client authentication: the TLS handshake fails unless the
        // client presents a certificate.
        sslConnection.getSocket().setUseClientMode(false);
        sslConnection.getSocket().setNeedClientAuth(true);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    // =================================================================================================================
    private void initMessageChannel(ClientSessionContext clientSession) {
        // A fresh channel per session, stored under MESSAGE_CHANNEL_KEY, where
        // handle(ServiceEvent) and handle(ConnectionEventData) look it up.
        MessageChannel channel = new MessageChannel();
        clientSession.setAttribute(MESSAGE_CHANNEL_KEY, channel);
    }

    // =================================================================================================================
    private void checkPassword(PasswordMsg msg) throws Exception {
        // Compared with equals against the configuration field, so a password change takes effect
        // for the next login without a restart.
        if (!configuration.getPassword().equals(msg.getPassword()))
            throw new BadPasswordException();
    }

    // =================================================================================================================
    private void attach() {
        // Only PayloadEvent2 is bound on the shared context; everything else is bound per session
        // in bindSessionEvents.
        context.bind(PayloadEvent2.class, this);
    }

    // =================================================================================================================
    private void detach() {
        context.unbind(PayloadEvent2.class, this);
    }

    // =================================================================================================================
    protected Domain getDomain(String domainName) throws NoSuchDomainException {
        // A null domain from the lookup is turned into NoSuchDomainException so callers can answer
        // with a domain-specific error.
        Domain domain = new DomainLookupEvent(context, domainName).dispatch().getDomain();
        if (domain == null)
            throw new NoSuchDomainException(domainName);

        return domain;
    }

    // =================================================================================================================
    private void sendDomainErrorMsg(ClientSessionContext caller, long id) {
        // Sends the same text that DOMAIN_NOT_FOUND exposes, with empty details.
        sendErrorMsg(caller, id, strings[24], "");
    }

    // =================================================================================================================
    private void sendErrorMsg(ClientSessionContext caller, long id, String message, String details) {
        // Null details become an empty string; anything else is shortened by adjustMessage before
        // it is sent.
        new ErrorMsg(caller, id, message, details != null ? adjustMessage(details) : "").send();
    }

    // =================================================================================================================
    private String adjustMessage(String message) {
        // Text shorter than MAX_MESSAGE_LENGTH passes unchanged; a 200-character message keeps its
        // first 128 characters plus the suffix in strings[25], and one of exactly 128 characters
        // also gets the suffix, since 128 is not less than 128.
        return message.length() < MAX_MESSAGE_LENGTH ?
                message :
                message.substring(0, MAX_MESSAGE_LENGTH) + strings[25];
    }

    // =================================================================================================================
    private void logErrorGetSearchingServiceConfiguration(Exception e) {
        // The level check skips the log call when WARNING is disabled; the exception is passed
        // along so its stack trace is logged.
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, strings[0], e);
    }

    // =================================================================================================================
    private void logErrorSetSearchingServiceConfiguration(Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, strings[18], e);
    }

    // =================================================================================================================
    private void logErrorStartingIndexing(Exception e) {
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, strings[21], e);
    }

    // =================================================================================================================
    private void logErrorRunTrigger(String domainName, String triggerName, Exception e) {
        // The format text receives the trigger name first and the domain name second.
        if (logger.isLoggable(Level.WARNING))
            logger.log(Level.WARNING, String.format(strings[38], triggerName, domainName), e);
    }
    // =================================================================================================================
    public static int startCount2;
    static {
        // One entry for each index used by the log, error and toString text in this class, from 0
        // to 39.
        String[] values = new String[40];
        values[0] = xorDecode(prepare(""));
        values[1] = xorDecode(prepare(""));
        values[2] = xorDecode(prepare(""));
        values[3] = xorDecode(prepare(""));
        values[4] = xorDecode(prepare(""));
        values[5] = xorDecode(prepare(""));
        values[6] = xorDecode(prepare(""));
        values[7] = xorDecode(prepare(""));
        values[8] = xorDecode(prepare(""));
        values[9] = xorDecode(prepare(""));
        values[10] = xorDecode(prepare(""));
        values[11] = xorDecode(prepare(""));
        values[12] = xorDecode(prepare(""));
        values[13] = xorDecode(prepare(""));
        values[14] = xorDecode(prepare(""));
        values[15] = xorDecode(prepare(""));
        values[16] = xorDecode(prepare(""));
        values[17] = xorDecode(prepare(""));
        values[18] = xorDecode(prepare(""));
        values[19] = xorDecode(prepare(""));
        values[20] = xorDecode(prepare(""));
        values[21] = xorDecode(prepare(""));
        values[22] = xorDecode(prepare(""));
        values[23] = xorDecode(prepare(""));
        values[24] = xorDecode(prepare(""));
        values[25] = xorDecode(prepare(""));
        values[26] = xorDecode(prepare(""));
        values[27] = xorDecode(prepare(""));
        values[28] = xorDecode(prepare(""));
        values[29] = xorDecode(prepare(""));
        values[30] = xorDecode(prepare(""));
        values[31] = xorDecode(prepare(""));
        values[32] = xorDecode(prepare(""));
        values[33] = xorDecode(prepare(""));
        values[34] = xorDecode(prepare(""));
        values[35] = xorDecode(prepare(""));
        values[36] = xorDecode(prepare(""));
        values[37] = xorDecode(prepare(""));
        values[38] = xorDecode(prepare(""));
        values[39] = xorDecode(prepare(""));
        strings = values;
    }
    /**
     * Declared after the static block that fills strings; placed earlier, it would read strings
     * while the array was still null.
     */
    public static final String DOMAIN_NOT_FOUND = strings[24];

    // =================================================================================================================
    static private char[] prepare(String in) {
        // Works on a fresh char array, which xorDecode then changes in place.
        char[] chars = in.toCharArray();
        // single-character strings carry an extra 0x5b mask on their first character
        if (chars.length == 1) {
            // A one-character string is masked twice: 0x5b here, then key 40 at index 0 in
            // xorDecode, so its character is XORed with 0x5b ^ 40, which is 115.
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    // =================================================================================================================
    static private String xorDecode(char[] in) {
        for (int i = 0, len = in.length; i < len; i++) {
            int key;
            // The key repeats every five characters by position: index 7 gives 7 % 5 = 2 and key
            // 59; index 10 gives 0 and key 40.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 91;
                    break;
            }
            in[i] = (char) (in[i] ^ key);
        }
        // Interning lets equal texts share one String instance.
        return new String(in).intern();
    }

    // =================================================================================================================
    static class NoSuchDomainException extends Exception {

        /**
         * Holds the domain name that the lookup failed to find.
         */
        private final String name;

        public NoSuchDomainException(String name) {
            Assert.notNull(name);
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    // =================================================================================================================
    private static class BadPasswordException extends Exception {

        /**
         * Private, so only this class can throw it; checkPassword throws it and the login
         * handshake catches it.
         */
        private BadPasswordException() {

        }
    }
}
