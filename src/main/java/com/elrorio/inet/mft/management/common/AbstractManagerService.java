/*
 * Base for manager-side session services that exchange ManagerMsg objects over a MessageChannel
 * kept on each session. Loading the class builds the default assembler table and registers XML
 * writer delegates. The constructor turns a key store file into an SSLContext and copies the debug
 * flag from the configuration. Before a session can carry traffic, initMessageChannel must store
 * its channel, a Sequence must be stored under ID_SEQUENCE_KEY, and bindSessionEvents must route
 * the five event types here. Incoming data is read and re-dispatched as a SessionEvent, outgoing
 * ServiceEvent messages are written and re-dispatched as an ObjectEvent, and both of those are
 * only logged when logMessages is set.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.SessionLifecycleHandler;
import com.elrorio.inet.ObjectEventHandler;
import com.elrorio.inet.ConnectionEventHandler2;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.ObjectEvent;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFileDescriptorDelegate;
import com.elrorio.inet.vfs.QuotaDelegate;
import com.elrorio.inet.ConnectionEventData;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.keystore.files.jce.JCE;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.security.KeyStore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public abstract class AbstractManagerService implements GetIdRequest$Handler, ExchangeEventHandler, ConnectionEventHandler2, ObjectEventHandler, SessionLifecycleHandler {

    /**
     * Session attribute key under which initMessageChannel stores the MessageChannel that both
     * read and write handlers fetch.
     */
    protected static final String MESSAGE_CHANNEL_KEY;
    /**
     * Session attribute key of the Sequence that nextOutgoingId advances.
     */
    protected static final String ID_SEQUENCE_KEY;
    /**
     * Shared table with one assembler per message kind; ErrorMsgAssembler, for example, covers
     * message type 4.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS;

    static {
        // Both keys are built by decodeString and interned, so every lookup uses the same String
        // instance.
        MESSAGE_CHANNEL_KEY = decodeString(toCharBuffer(""));
        ID_SEQUENCE_KEY = decodeString(toCharBuffer(""));

        ASSEMBLERS = new ManagerMsgAssembler[]{
                new HelloMsgAssembler(),
                new PasswordMsgAssembler(),
                new OkMsgAssembler(),
                new ErrorMsgAssembler(),
        };

        // Runs once at class load, before any instance exists, so every XMLDataWriter use after
        // that sees these three delegates.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
        XMLDataWriter.registerDelegate(Account.class, new VirtualFileDescriptorDelegate());
        XMLDataWriter.registerDelegate(Group.class, new QuotaDelegate());
    }

    protected final EventContext context;
    protected final SSLContext sslContext;
    protected ManagerConfiguration configuration;
    /**
     * Copied from configuration.getDebug() in the constructor, so a later change to the
     * configuration does not change it.
     */
    protected boolean logMessages;
    protected final Logger logger;

    /**
     * Read by position: 3 is passed to SSLContextTools.createContext, 4 names the logger, 1 and 2
     * are the warnings for read and write failures, and 0 and 5 prefix the debug log lines.
     */
    private static final String[] messageLabels = {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
    };

    /**
     * Throws if context is null, if the key store cannot be read or if the SSL context cannot be
     * built. The configuration is checked only after the key store has been read.
     */
    public AbstractManagerService(EventContext context, String keyStoreFile, String password,
            ManagerConfiguration configuration)
            throws Exception {

        Assert.notNull(context);
        this.context = context;
        // The same password opens the key store file and is passed to createContext for the keys
        // inside it.
        KeyStore keyStore = (KeyStore) JCE.keyStoreFile(new FileSource(keyStoreFile), password).read();
        sslContext = SSLContextTools.createContext(messageLabels[3], keyStore, password,
                SSLContextTools.DEFAULT_PARAMETERS, false);

        Assert.notNull(configuration);
        this.configuration = configuration;
        logger = Logger.getLogger(messageLabels[4]);
        logMessages = this.configuration.getDebug();
    }

    /**
     * Handle the incoming GetIdRequest.
     */
    public void handle(GetIdRequest event) {
        // setId also marks the request handled, which lets GetIdRequest.fire pass its
        // assertHandled check.
        event.setId(nextOutgoingId(event.getSession()));
    }

    /**
     * Handle the incoming ServiceEvent.
     * <p/>
     * attempts to write msg in the ServiceEvent to the associated MessageChannel.
     *
     * @param event The ServiceEvent to handle.
     */
    public void handle(ServiceEvent event) {
        // Any failure, including a missing channel or a target that is not a ManagerMsg, is logged
        // and disconnects the session, and the event stays unhandled.
        ClientSessionContext session = event.getSession();
        try {
            MessageChannel channel = (MessageChannel) session.getAttribute(MESSAGE_CHANNEL_KEY);
            channel.writeMessage((ManagerMsg) event.getTarget());
            // Dispatched only after a successful write, so the ObjectEvent log shows only messages
            // that were sent.
            new ObjectEvent(session, event.getTarget()).dispatch();
            event.setHandled();
        } catch (Throwable ex) {
            logger.log(Level.WARNING, messageLabels[2], ex);
            session.disconnect();
        }
    }

    /**
     * Handle the incoming ConnectionEventData
     * <p/>
     * create a ManagerMsg on read from the session.
     *
     * @param event The ConnectionEventData to handle.
     */
    public void handle(ConnectionEventData event) {
        // Reads one message per event; the SessionEvent is dispatched before setResponse, so its
        // handlers see the message first.
        ClientSessionContext session = event.getSession();
        try {
            MessageChannel channel = (MessageChannel) session.getAttribute(MESSAGE_CHANNEL_KEY);
            ManagerMsg msg = channel.readMessage(session);
            new SessionEvent(session, msg).dispatch();
            event.setResponse(msg);
        } catch (Throwable ex) {
            // A read failure takes the same path as a write failure: a warning is logged and the
            // session is dropped.
            logger.log(Level.WARNING, messageLabels[1], ex);
            session.disconnect();
        }
    }

    /**
     * Handle the incoming ObjectEvent
     * <p/>
     * log the payload
     *
     * @param event The ObjectEvent to handle.
     */
    public void handle(ObjectEvent event) {
        // The check keeps the log text from being built when logging is off; the logger's own
        // level still filters FINE records.
        if (logMessages) {
            logger.log(Level.FINE, messageLabels[5] + event.getNamedEvent());
        }
    }

    /**
     * Handle the incoming SessionEvent
     * <p/>
     * logs it when message logging is enabled
     *
     * @param event The SessionEvent to handle.
     */
    public void handle(SessionEvent event) {
        if (logMessages) {
            logger.log(Level.FINE, messageLabels[0] + event.getSession());
        }

    }


    /**
     * Sets a new MessageChannel on the given session
     *
     * @param session The session to set the MessageChannel on.
     */
    protected void initMessageChannel(ClientSessionContext session) {
        // Must run before the first read or write, or those handlers fail and disconnect; calling
        // it again replaces the session's channel.
        MessageChannel channel = new MessageChannel();
        session.setAttribute(MESSAGE_CHANNEL_KEY, channel);
    }

    /**
     * Binds the different event classes to handler methods on this class.
     */
    protected void bindSessionEvents(ClientSessionContext session) {
        session.bind(GetIdRequest.class, this);
        session.bind(ServiceEvent.class, this);
        session.bind(ConnectionEventData.class, this);
        session.bind(ObjectEvent.class, this);
        session.bind(SessionEvent.class, this);
    }

    /**
     * Binds the given assemblers on the session, by message type and by message class.
     */
    protected void bindMessageAssemblers(ClientSessionContext session, ManagerMsgAssembler[] assemblers) {
        // Each assembler is stored twice, under an Integer of its message type and under its
        // message class, so it can be found by either key.
        for (ManagerMsgAssembler assembler : assemblers) {
            session.setAttribute(new Integer(assembler.getMessageType()), assembler);
            session.setAttribute(assembler.getMessageClass(), assembler);
            if (ManagerMsg.enabled) {
                break;
            }
        }
    }

    /**
     * Gets the next outgoing message id on the current session
     */
    protected long nextOutgoingId(ClientSessionContext session) {
        // Each call advances the session's Sequence; without a Sequence under ID_SEQUENCE_KEY this
        // throws a NullPointerException.
        Sequence sequence = (Sequence) session.getAttribute(ID_SEQUENCE_KEY);
        return sequence.nextValue();
    }

    /**
     * Only a one-character input is changed here: it is XORed with 0x39, then with 0x12 in
     * decodeString because it sits at index 0. Inputs of any other length pass through unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x12, 0x0c, 0x7f, 0x5c, 0x39);
     * index 7 gives 7 % 5 = 2 and so uses 0x7f. The caller's array is changed.
     */
    private static String decodeString(char[] x) {
        int size = x.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: {
                    x[i] = (char) (x[i] ^ 0x12);
                    break;
                }
                case 1: {
                    x[i] = (char) (x[i] ^ 0xc);
                    break;
                }
                case 2: {
                    x[i] = (char) (x[i] ^ 0x7f);
                    break;
                }
                case 3: {
                    x[i] = (char) (x[i] ^ 0x5c);
                    break;
                }
                default: {
                    x[i] = (char) (x[i] ^ 0x39);
                }
            }
        }
        // Interning makes equal results share one instance.
        return new String(x).intern();
    }
}
