/*
 * Runs one FTP control-connection session for each client: on setup it gives the session its own
 * AttributeStore, fills it with the shared codec table, binds this handler to twenty event types
 * and sets the first configured locale. That setup must run first, because the other handlers read
 * the store and the locale from session attributes. On connect it announces the client, applies
 * the timeout and greets it; it then reads commands through the store and dispatches each one as a
 * SessionEvent. Login state (pending user name, account, group, folder) and at most one
 * StreamTransferTask for the data connection live as context attributes, and quit, reinitialize
 * and abort cancel the task before resetting or closing.
 */
package com.elrorio.inet.ftpsession;

import com.elrorio.inet.AbortEvent;
import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.BaseHandler;
import com.elrorio.inet.BasicCommandCodec;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.CommandSerializer;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.inet.ConnectionEventHandler2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.ConnectionEventVisitor;
import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.EmptyEvent;
import com.elrorio.inet.EmptyMessageCodec;
import com.elrorio.inet.EnvironmentRequest;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.ExchangeResult;
import com.elrorio.inet.ExtraCommandCodec;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandshakeEvent;
import com.elrorio.inet.LangCommandCodec;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.MessageHandler;
import com.elrorio.inet.NameCodec2;
import com.elrorio.inet.NamedTextEvent;
import com.elrorio.inet.NoArgEvent;
import com.elrorio.inet.NoArgEventListener;
import com.elrorio.inet.NoParamCommand;
import com.elrorio.inet.NoParamCommandHandler;
import com.elrorio.inet.NoticeEventHandler;
import com.elrorio.inet.NotifyEventHandler;
import com.elrorio.inet.NotifyingEvent;
import com.elrorio.inet.ObjectEvent;
import com.elrorio.inet.OnMessageEventHandler;
import com.elrorio.inet.OptionCommandCodec;
import com.elrorio.inet.PathEvent;
import com.elrorio.inet.PathStringCodec;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ProtocolFailureException;
import com.elrorio.inet.QuitEvent;
import com.elrorio.inet.QuitEventHandler;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.RequestMessageCodec;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.ResponseEventHandler;
import com.elrorio.inet.ResponseEventHandler2;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.ResultHandler;
import com.elrorio.inet.ResultHandler3;
import com.elrorio.inet.SecondPacketHandler;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.SimpleActionEvent;
import com.elrorio.inet.SimpleActionEventHandler;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.StringEvent;
import com.elrorio.inet.StringMessageCodec;
import com.elrorio.inet.StringParameter;
import com.elrorio.inet.SubsystemRequest;
import com.elrorio.inet.SuperfluousCommandEvent;
import com.elrorio.inet.SystemTypeEvent;
import com.elrorio.inet.SystemTypeEventHandler;
import com.elrorio.inet.TextCommandCodec;
import com.elrorio.inet.ThirdPacketHandler;
import com.elrorio.inet.TransferEventHandler;
import com.elrorio.inet.TransferEventHandler3;
import com.elrorio.inet.TripleCodec;
import com.elrorio.inet.TypedMessageCodec;
import com.elrorio.inet.UpperCaseEvent;
import com.elrorio.inet.ValueEvent3;
import com.elrorio.inet.ftp.AttributeStore;
import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.ErrorReply;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps only configuration read in the constructor plus static tables, so all per-session state
 * lives in ClientSessionContext attributes; handlers that can throw mark their event handled in a
 * finally block, so the dispatcher sees it handled even after an error reply.
 */
public class FtpSessionHandler extends BaseHandler implements MessageHandler, ExchangeEventHandler, ConnectionEventHandler3, ConnectionEventHandler2, OnMessageEventHandler, SimpleActionEventHandler, ConnectionEventVisitor, TransferEventHandler, ResponseEventHandler, NoParamCommandHandler, NoticeEventHandler, ResultHandler, SecondPacketHandler, ResponseEventHandler2, TransferEventHandler3, QuitEventHandler, NoArgEventListener, SystemTypeEventHandler, NotifyEventHandler, ThirdPacketHandler, ResultHandler3 {
    /**
     * Greeting text; when StringTools.isValidString rejects it, sendBanner sends the default 220
     * message instead.
     */
    protected final String banner;
    /**
     * Offered languages; index 0 is the starting locale of every session, which is why the
     * constructor requires at least one entry.
     */
    protected final Locale[] locales;
    protected final long timeout;
    /**
     * When true, an active-mode data connection (result not passive) must come from the control
     * connection's host, or checkDataConnection throws and the client gets 425.
     */
    protected final boolean checkActiveHost;
    /**
     * Same host rule as checkActiveHost, applied to passive-mode data connections.
     */
    protected final boolean checkPassiveHost;
    protected final Logger logger;
    /**
     * Table of thirty strings filled at class load; the indexes serve as attribute keys, log texts
     * and reply texts, so a key read and written in different handlers must use the same index.
     */
    private static final String[] encodedStrings;
    /**
     * Message key resolved through getMessage for the 421 reply when the connection announcement
     * fails with a RequestFailure.
     */
    protected static final String bannedMessage;
    /**
     * Message key for the 421 replies on a ConnectionLimitException and on a failed disconnect
     * announcement.
     */
    protected static final String limitMessage;
    /**
     * Codec table shared by every session and passed to each session's store in registerCommands.
     */
    protected static final CommandCodec[] commands;

    /**
     * Reads the settings once and checks that at least one locale is configured and that the
     * timeout is not negative, which locales[0] in session setup and setTimeout on connect depend
     * on.
     */
    public FtpSessionHandler(SessionSettings settings) {
        this.banner = settings.getWelcomeMessage();
        this.locales = settings.getLocales();
        Assert.greater(this.locales.length, 0L, encodedStrings[1]);
        this.timeout = settings.getCommandConnectionTimeout();
        Assert.greaterOrEqual(this.timeout, 0L, encodedStrings[0]);
        this.checkActiveHost = settings.isBlockBounceAttack();
        this.checkPassiveHost = settings.isBlockPasvAttack();
        this.logger = Logger.getLogger(encodedStrings[2]);
    }

    /**
     * initCommands must come before registerCommands, since it creates the store that registration
     * fills; the locale attribute set last is what languageList and onLanguage read.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        this.initCommands(context);
        this.registerCommands(context);
        this.bindEvents(context);
        context.setAttribute(encodedStrings[19], this.locales[0]);
    }

    /**
     * A RequestFailure is answered with the banned message and a ConnectionLimitException with the
     * limit message, both keeping the reason under encodedStrings[21]; any other error logs at
     * FINE and sends a bare 421, and every failing case disconnects.
     */
    public void handle(HandledEvent event) {
        ClientSessionContext context = event.getSession();

        try {
            this.announceConnection(context);
            // Set after the announcement succeeds, so a client refused there is answered and
            // dropped without waiting on the timeout.
            context.getConnection().setTimeout(this.timeout);
            this.sendBanner(context);
        } catch (RequestFailure failure) {
            context.setAttribute(encodedStrings[21], failure.getMessage());
            this.sendText(context, 421, this.getMessage(context, bannedMessage));
            context.disconnect();
        } catch (ConnectionLimitException limitException) {
            context.setAttribute(encodedStrings[21], limitException.getMessage());
            this.sendText(context, 421, this.getMessage(context, limitMessage));
            context.disconnect();
        } catch (Throwable error) {
            this.logUnexpected(error);
            this.sendMessage(context, 421);
            context.disconnect();
        } finally {
            event.setHandled();
        }

    }

    /**
     * Writes the ErrorReply target through the session store, then re-dispatches the same target
     * as an ObjectEvent; the event is marked handled only when both succeed, and any failure drops
     * the connection.
     */
    public void handle(ServiceEvent event) {
        ClientSessionContext context = event.getSession();

        try {
            ((AttributeStore)context.getAttribute(encodedStrings[16])).writeReply((ErrorReply)event.getTarget());
            (new ObjectEvent(context, event.getTarget())).dispatch();
            event.setHandled();
        } catch (Throwable error) {
            this.logHandlerError(error);
            context.disconnect();
        }

    }

    /**
     * Blocks until the store reads a full command, dispatches it, and only then sets it as the
     * event response, so the caller sees the command after its handlers have run.
     */
    public void handle(ConnectionEventData event) {
        ClientSessionContext context = event.getSession();

        // The loop exists only to retry after an InterruptedIOException; every other path returns
        // after one pass.
        while(true) {
            try {
                Command command = ((AttributeStore)context.getAttribute(encodedStrings[16])).readCommand(context);
                (new SessionEvent(context, command)).dispatch();
                event.setResponse(command);
                return;
            } catch (InterruptedIOException error) {
                // keep waiting for the next command while a data transfer is running
                if(context.getAttribute(encodedStrings[5]) != null) {
                    continue;
                }
                // With no transfer task stored, an interrupted read, such as
                // java.net.SocketTimeoutException, which extends InterruptedIOException, ends the
                // session with a 421 carrying the encodedStrings[17] message.
                this.logInterrupted(error);
                this.sendText(context, 421, this.getMessage(context, encodedStrings[17]));
                context.disconnect();
                return;
            } catch (Throwable error) {
                // Any other read or dispatch failure, such as a closed stream, disconnects without
                // sending a reply.
                this.logTimeoutError(error);
                context.disconnect();
                return;
            }
        }
    }

    /**
     * A stored task whose connection is still open is reused and the client told 125; otherwise
     * openDataConnection builds one and sends its own 150 or 425. On failure the result stays
     * unset, so the caller gets no task.
     */
    public void onMessage(ResultEvent3 event) {
        ClientSessionContext context = (ClientSessionContext)event.getContext();
        StreamTransferTask runner = (StreamTransferTask)context.getAttribute(encodedStrings[5]);
        if(runner != null && !runner.isConnectionClosed()) {
            this.sendMessage(context, 125);
        } else {
            runner = this.openDataConnection(event);
        }

        if(runner != null) {
            event.setResult(runner);
        }

    }

    /**
     * Cancels the stored task and waits for it to finish, then removes the attribute whether or
     * not a task existed; abort, quit, reinitialize and closeSession rely on this to have no
     * transfer running before they reply or disconnect.
     */
    public void onSimpleAction(SimpleActionEvent event) {
        EventContext context = event.getContext();
        StreamTransferTask task = (StreamTransferTask)context.getAttribute(encodedStrings[5]);
        if(task != null) {
            task.cancel();
            task.waitUntilDone();
        }

        context.removeAttribute(encodedStrings[5]);
        event.setHandled();
    }

    /**
     * A logged-in client gets 226 and then the transfer is cancelled; a client that is not logged
     * in gets 530 and no cancel event is dispatched.
     */
    public void onAbort(AbortEvent event) {
        ClientSessionContext context = event.getSession();

        try {
            this.requireLogin(context);
            this.sendMessage(context, 226);
            (new SimpleActionEvent(context)).dispatch();
        } catch (ProtocolFailureException failure) {
            this.sendMessage(context, 530);
        } finally {
            event.setHandled();
        }

    }

    /**
     * 202 for a logged-in client, 530 otherwise; the command itself changes nothing.
     */
    public void onSuperfluousCommand(SuperfluousCommandEvent event) {
        ClientSessionContext context = event.getSession();

        try {
            this.requireLogin(context);
            this.sendMessage(context, 202);
        } catch (ProtocolFailureException failure) {
            this.sendMessage(context, 530);
        } finally {
            event.setHandled();
        }

    }

    /** The SFTP handshake is no FTP session's business: FTP binds no handler for it. */
    public void handle(HandshakeEvent event) {
    }

    /**
     * Stores the name from the event under encodedStrings[27] and replies 200.
     */
    public void onResponse(ResponseEvent2 event) {
        ClientSessionContext context = event.getSession();
        context.setAttribute(encodedStrings[27], event.getUserName());
        this.sendMessage(context, 200);
        event.setHandled();
    }

    /**
     * Builds a 211 reply: header encodedStrings[9], then each codec whose isMultiline is true,
     * each entry ended by encodedStrings[8]. The LangCommandCodec entry also gets languageList,
     * then three fixed entries follow, and encodedStrings[10] closes the reply.
     */
    public void onFeatures(NoParamCommand event) {
        ClientSessionContext context = event.getSession();
        CommandCodec[] commands = this.getCommands(context);
        StringBuffer helpText = (new StringBuffer(encodedStrings[9])).append(encodedStrings[8]);

        for(int i = 0; i < commands.length; ++i) {
            CommandCodec codec = commands[i];
            if(codec.isMultiline()) {
                helpText.append(codec.getName());
                if(codec instanceof LangCommandCodec) {
                    helpText.append(this.languageList(context));
                }

                helpText.append(encodedStrings[8]);
            }
        }

        helpText.append(encodedStrings[6]).append(encodedStrings[8]);
        helpText.append(encodedStrings[11]).append(encodedStrings[8]);
        helpText.append(encodedStrings[7]).append(encodedStrings[8]);
        helpText.append(encodedStrings[10]);
        this.sendText(context, 211, helpText.toString());
        event.setHandled();
    }

    /**
     * A non-empty upper-cased argument gets help for that one command; an empty one gets the full
     * list.
     */
    public void onHelp(UpperCaseEvent event) {
        ClientSessionContext context = event.getSession();
        String command = event.getUpperValue();
        if(command.length() > 0) {
            this.sendCommandHelp(context, command);
        } else {
            this.sendHelp(context);
        }

        event.setHandled();
    }

    /**
     * An empty argument reports the current language code upper-cased with 200. Otherwise
     * findLocale picks the locale: a match becomes the session locale with 200, and no match gives
     * 504 with the locale unchanged. With locales [en, de], "de" selects the second.
     */
    public void onLanguage(NamedTextEvent event) {
        ClientSessionContext context = event.getSession();
        String language = event.getText();
        if(language.length() == 0) {
            this.sendText(context, 200, ((Locale)context.getAttribute(encodedStrings[19])).getLanguage().toUpperCase());
            event.setHandled();
        } else {
            Locale locale = this.findLocale(language);
            if(locale != null) {
                context.setAttribute(encodedStrings[19], locale);
                this.sendMessage(context, 200);
            } else {
                this.sendMessage(context, 504);
            }

            event.setHandled();
        }
    }

    /**
     * Replies 200 with no other effect.
     */
    public void onNoop(EmptyEvent event) {
        this.sendMessage(event.getSession(), 200);
        event.setHandled();
    }

    /**
     * Same login rule as onSuperfluousCommand: 202 when logged in, 530 otherwise.
     */
    public void onEnvironmentRequest(EnvironmentRequest event) {
        ClientSessionContext context = event.getSession();

        try {
            this.requireLogin(context);
            this.sendMessage(context, 202);
        } catch (ProtocolFailureException failure) {
            this.sendMessage(context, 530);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Password step: the pending user name is read and removed before any check, so after a
     * failure the client must send the user name again; with none pending the reply is 503, and
     * finally still marks the event handled.
     */
    public void handleTransfer(PathEvent event) {
        ClientSessionContext context = event.getSession();
        String username = (String)context.getAttribute(encodedStrings[4]);
        context.removeAttribute(encodedStrings[4]);
        String password = event.getValue();

        try {
            if(username == null) {
                this.sendMessage(context, 503);
                return;
            }

            // Posts the credentials with the client address; an exception from the post lands in
            // the catch block below as a failed login.
            AccountRequest request = context.post(new AccountRequest(username, password, context.getConnection().getRemoteAddress()));
            // Checked before any attribute is set, so a refused secured account over a
            // SocketConnection leaves the session logged out.
            if(request.getAccount().isSecured() && context.getConnection() instanceof SocketConnection) {
                throw new Exception(encodedStrings[22]);
            }
            context.setAttribute(encodedStrings[13], request.getAccount());
            context.setAttribute(encodedStrings[14], request.getGroup());
            context.setAttribute(encodedStrings[15], request.getFolder());

            // The reply goes out after account, group and folder are stored, so commands that
            // follow see a complete login.
            this.sendMessage(context, 230);
            (new MessageEvent(context, username, true, "")).fire();
        } catch (Exception error) {
            this.sendMessage(context, 530);
            (new MessageEvent(context, username, false, error.getMessage() != null?error.getMessage():error.toString())).fire();
            // Posts the closing ResourceRequest that mirrors the one posted on connect.
            this.announceDisconnect(context);
        } finally {
            event.setHandled();
        }

    }

    /**
     * Order: cancel the transfer, drop the login (which fires NotifyingEvent), reply 221, then
     * closeSession, which dispatches a second SimpleActionEvent before disconnecting.
     */
    public void onQuit(QuitEvent event) {
        ClientSessionContext context = event.getSession();
        (new SimpleActionEvent(context)).dispatch();
        this.clearAccount(context);
        this.sendMessage(context, 221);
        this.closeSession(context);
        event.setHandled();
    }

    /**
     * Like quit, but the connection stays open and the banner is sent again, so the client starts
     * login afresh.
     */
    public void onReinitialize(NoArgEvent event) {
        ClientSessionContext context = event.getSession();
        (new SimpleActionEvent(context)).dispatch();
        this.clearAccount(context);
        this.sendBanner(context);
        event.setHandled();
    }

    /**
     * Replies 215 with the fixed text encodedStrings[25].
     */
    public void onSystemType(SystemTypeEvent event) {
        this.sendText(event.getSession(), 215, encodedStrings[25]);
        event.setHandled();
    }

    /**
     * User-name step: logs out any current account, keeps the name under encodedStrings[4] for
     * handleTransfer to consume, and asks for the password with 331.
     */
    public void onSubsystemRequest(SubsystemRequest event) {
        ClientSessionContext context = event.getSession();
        this.clearAccount(context);
        context.setAttribute(encodedStrings[4], event.getSubsystem());
        this.sendMessage(context, 331);
        event.setHandled();
    }

    /**
     * Unknown commands get 500.
     */
    public void onUnrecognized(StringEvent event) {
        this.sendMessage(event.getSession(), 500);
        event.setHandled();
    }

    /**
     * Parameter errors get 501.
     */
    public void onResult(StringParameter event) {
        this.sendMessage(event.getSession(), 501);
        event.setHandled();
    }

    /**
     * One store per session; readCommand, writeReply and getCommands all go through this
     * attribute, so it must exist before the first event arrives.
     */
    protected void initCommands(ClientSessionContext context) {
        AttributeStore commands = new AttributeStore();
        context.setAttribute(encodedStrings[16], commands);
    }

    protected void registerCommands(ClientSessionContext context) {
        this.addAttributes(context, commands);
    }

    /**
     * Binds each listed event type to this instance for this session only; a handler here whose
     * event type is not listed, such as PayloadEvent2 or HandshakeEvent, is not bound by this
     * method.
     */
    protected void bindEvents(ClientSessionContext context) {
        context.bind(HandledEvent.class, this);
        context.bind(ServiceEvent.class, this);
        context.bind(ConnectionEventData.class, this);
        context.bind(ResultEvent3.class, this);
        context.bind(SimpleActionEvent.class, this);
        context.bind(AbortEvent.class, this);
        context.bind(SuperfluousCommandEvent.class, this);
        context.bind(ResponseEvent2.class, this);
        context.bind(NoParamCommand.class, this);
        context.bind(UpperCaseEvent.class, this);
        context.bind(NamedTextEvent.class, this);
        context.bind(EmptyEvent.class, this);
        context.bind(EnvironmentRequest.class, this);
        context.bind(PathEvent.class, this);
        context.bind(QuitEvent.class, this);
        context.bind(NoArgEvent.class, this);
        context.bind(SystemTypeEvent.class, this);
        context.bind(SubsystemRequest.class, this);
        context.bind(StringEvent.class, this);
        context.bind(StringParameter.class, this);
    }

    /**
     * Posts the client address and port with true; whatever the post throws reaches the catch
     * blocks of handle(HandledEvent).
     */
    protected void announceConnection(ClientSessionContext context) throws Request.RequestException {
        context.post(new ResourceRequest(context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort(), true));
    }

    /**
     * The result of getAccount is discarded, so only the ProtocolFailureException it may throw
     * matters, and callers map it to 530.
     */
    protected void requireLogin(ClientSessionContext context) throws ProtocolFailureException {
        this.getAccount(context);
    }

    /**
     * Starts with a space, puts encodedStrings[18] between codes and stars the active locale; with
     * locales [en, fr] and fr active it gives " EN", the separator, then "FR*".
     */
    protected String languageList(ClientSessionContext context) {
        StringBuffer languageList = new StringBuffer(" ");
        Locale active = (Locale)context.getAttribute(encodedStrings[19]);

        for(int i = 0; i < this.locales.length; ++i) {
            if(i > 0) {
                languageList.append(encodedStrings[18]);
            }

            languageList.append(this.locales[i].getLanguage().toUpperCase());
            if(this.locales[i].equals(active)) {
                languageList.append('*');
            }
        }

        return languageList.toString();
    }

    /**
     * Compares only the language part, so en_US and en_GB both match "en" and the first one listed
     * wins; returns null when nothing matches.
     */
    protected Locale findLocale(String lang) {
        for(int i = 0; i < this.locales.length; ++i) {
            Locale locale = this.locales[i];
            if(locale.getLanguage().equalsIgnoreCase(lang)) {
                return locale;
            }
        }

        return null;
    }

    /**
     * Names are compared exactly with the upper-cased argument; the first match replies 214 with
     * its keyword, and no match replies 214 with the argument followed by encodedStrings[26].
     */
    protected void sendCommandHelp(ClientSessionContext context, String command) {
        CommandCodec[] codecs = this.getCommands(context);

        for(int i = 0; i < codecs.length; ++i) {
            CommandCodec codec = codecs[i];
            if(codec.getName().equals(command)) {
                this.sendText(context, 214, codec.getKeyword());
                return;
            }
        }

        this.sendText(context, 214, command + encodedStrings[26]);
    }

    /**
     * Replies 211 with every codec name, each ended by encodedStrings[8], between header
     * encodedStrings[29] and closing text encodedStrings[10].
     */
    protected void sendHelp(ClientSessionContext context) {
        CommandCodec[] commands = this.getCommands(context);
        StringBuffer helpText = (new StringBuffer(encodedStrings[29])).append(encodedStrings[8]);

        for(int i = 0; i < commands.length; ++i) {
            helpText.append(commands[i].getName()).append(encodedStrings[8]);
        }

        helpText.append(encodedStrings[10]);
        this.sendText(context, 211, helpText.toString());
    }

    /**
     * Acts only while an account is stored: NotifyingEvent fires while the account is still
     * present, then account, group and folder are removed together; with no account nothing fires,
     * so repeated calls are harmless.
     */
    protected void clearAccount(ClientSessionContext context) {
        Account account = (Account)context.getAttribute(encodedStrings[13]);
        if(account != null) {
            (new NotifyingEvent(context)).fire();
            context.removeAttribute(encodedStrings[13]);
            context.removeAttribute(encodedStrings[14]);
            context.removeAttribute(encodedStrings[15]);
        }
    }

    /**
     * Gets the exchange result through ResultEvent2; active mode puts the port in the 150 text and
     * passive mode sends a plain 150. It then opens and vets the connection, gets the TransferMode
     * through ValueEvent3 and stores the new task for onMessage and onSimpleAction.
     */
    protected StreamTransferTask openDataConnection(ResultEvent3 event) {
        ClientSessionContext context = (ClientSessionContext)event.getContext();
        Connection connection = null;

        StreamTransferTask runner;
        try {
            ExchangeResult result = (new ResultEvent2(context)).fire().getResult();
            if(!result.isPassive()) {
                this.sendText(context, 150, Integer.toString(result.getPort()));
            } else {
                this.sendMessage(context, 150);
            }

            // Opened after the 150 is sent, so the client is told to connect before this side
            // waits on the connection.
            connection = result.openConnection();
            this.checkDataConnection(context, connection, !result.isPassive());
            TransferMode handler = (new ValueEvent3(context)).dispatch().getValue();
            runner = new StreamTransferTask(context, connection, handler);
            context.setAttribute(encodedStrings[5], runner);
            return runner;
        } catch (Throwable error) {
            // Null when the failure came before openConnection returned; otherwise the half-built
            // connection is closed here because no task owns it yet.
            if(connection != null) {
                connection.close();
            }

            this.logger.log(Level.WARNING, encodedStrings[28], error);
            this.sendMessage(context, 425);
            runner = null;
        }

        return runner;
    }

    /**
     * Posts a ConnectionRequest first, so listeners see every data connection, including ones then
     * rejected. A connection from another host is rejected only when the check for its mode is on:
     * active from elsewhere with only checkPassiveHost set passes.
     */
    protected void checkDataConnection(ClientSessionContext context, Connection connection, boolean active) throws Exception {
        context.post(new ConnectionRequest(context.getConnection(), connection));
        if(!InetTools.sameHost(context.getConnection().getRemoteAddress(), connection.getRemoteAddress()) && (active && this.checkActiveHost || !active && this.checkPassiveHost)) {
            throw new Exception(encodedStrings[23]);
        }
    }

    /**
     * Shared by connect and reinitialize, so both greet the client the same way.
     */
    protected void sendBanner(ClientSessionContext context) {
        if(StringTools.isValidString(this.banner)) {
            this.sendText(context, 220, this.banner);
        } else {
            this.sendMessage(context, 220);
        }

    }

    /**
     * Cancels and waits for any transfer before the control connection is closed.
     */
    protected void closeSession(ClientSessionContext context) {
        (new SimpleActionEvent(context)).dispatch();
        context.disconnect();
    }

    /**
     * A failed post makes the client get 421 with the limit message and be dropped; on success the
     * connection stays open after the failed login.
     */
    private void announceDisconnect(ClientSessionContext context) {
        try {
            context.post(new ResourceRequest(context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort(), false));
        } catch (Exception error) {
            this.sendText(context, 421, this.getMessage(context, limitMessage));
            context.disconnect();
        }

    }

    /**
     * Codecs come from the session store, not straight from the static table, so help and feature
     * replies list what the store holds.
     */
    protected CommandCodec[] getCommands(ClientSessionContext context) {
        return ((AttributeStore)context.getAttribute(encodedStrings[16])).getCodecs();
    }

    /**
     * Logs connect-time failures at FINE; the isLoggable guard skips the call when FINE is off.
     */
    private void logUnexpected(Throwable error) {
        if(this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, encodedStrings[24], error);
        }

    }

    /**
     * Logs failures while writing an error reply, at FINE only.
     */
    private void logHandlerError(Throwable error) {
        if(this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, encodedStrings[3], error);
        }

    }

    /**
     * Logs read or dispatch failures in the command loop, at FINE only.
     */
    private void logTimeoutError(Throwable error) {
        if(this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, encodedStrings[20], error);
        }

    }

    /**
     * Logs the interrupted read that ends a session, at FINE only.
     */
    private void logInterrupted(Throwable error) {
        if(this.logger.isLoggable(Level.FINE)) {
            this.logger.log(Level.FINE, encodedStrings[12], error);
        }

    }

    // first stage of decoding the string constants
    private static char[] decodeChars(String string){
        // Only a one-character input is changed, by XOR with 41; longer input is returned as its
        // plain character array.
        char[] chars = string.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 41;
        }
        return chars;
    }

    // second stage: xor with a repeating five-value key
    private static String decodeString(char[] array){
        // The key value depends on position modulo 5, so position 7 uses 67 because 7 mod 5 is 2;
        // the result is interned, so equal strings share one instance.
        int length = array.length;
        for(int i = 0; length > i; i++){
            switch(i % 5){
                case 0:
                    array[i] ^= 54;
                    break;
                case 1:
                    array[i] ^= 32;
                    break;
                case 2:
                    array[i] ^= 67;
                    break;
                case 3:
                    array[i] ^= 58;
                    break;
                default:
                    array[i] ^= 41;
                    break;
            }
        }
        return new String(array).intern();
    }
    
    static {
        // Runs at class load, before any constructor, so the table and both message keys are ready
        // when the constructor and handlers index into them.
        encodedStrings = new String[30];
        bannedMessage = decodeString( decodeChars(""));
        limitMessage = decodeString( decodeChars(""));

        encodedStrings[0] = decodeString( decodeChars(""));
        encodedStrings[1] = decodeString( decodeChars(""));
        encodedStrings[2] = decodeString( decodeChars(""));
        encodedStrings[3] = decodeString( decodeChars(""));
        encodedStrings[4] = decodeString( decodeChars(""));
        encodedStrings[5] = decodeString( decodeChars(""));
        encodedStrings[6] = decodeString( decodeChars(""));
        encodedStrings[7] = decodeString( decodeChars(""));
        encodedStrings[8] = decodeString( decodeChars(""));
        encodedStrings[9] = decodeString( decodeChars(""));
        encodedStrings[10] = decodeString( decodeChars(""));
        encodedStrings[11] = decodeString( decodeChars(""));
        encodedStrings[12] = decodeString( decodeChars(""));
        encodedStrings[13] = decodeString( decodeChars(""));
        encodedStrings[14] = decodeString( decodeChars(""));
        encodedStrings[15] = decodeString( decodeChars(""));
        encodedStrings[16] = decodeString( decodeChars(""));
        encodedStrings[17] = decodeString( decodeChars(""));
        encodedStrings[18] = decodeString( decodeChars(""));
        encodedStrings[19] = decodeString( decodeChars(""));
        encodedStrings[20] = decodeString( decodeChars(""));
        encodedStrings[21] = decodeString( decodeChars(""));
        encodedStrings[22] = decodeString( decodeChars(""));
        encodedStrings[23] = decodeString( decodeChars(""));
        encodedStrings[24] = decodeString( decodeChars(""));
        encodedStrings[25] = decodeString( decodeChars(""));
        encodedStrings[26] = decodeString( decodeChars(""));
        encodedStrings[27] = decodeString( decodeChars(""));
        encodedStrings[28] = decodeString( decodeChars(""));
        encodedStrings[29] = decodeString( decodeChars(""));

        // Thirteen codecs built once and shared by all sessions; LangCommandCodec is the entry
        // that onFeatures extends with languageList.
        commands = new CommandCodec[]{new TypedMessageCodec(), new BasicCommandCodec(), new TextCommandCodec(), new CommandSerializer(), new PathStringCodec(), new LangCommandCodec(), new RequestMessageCodec(), new TripleCodec(), new StringMessageCodec(), new EmptyMessageCodec(), new ExtraCommandCodec(), new OptionCommandCodec(), new NameCodec2()};
    }
}
