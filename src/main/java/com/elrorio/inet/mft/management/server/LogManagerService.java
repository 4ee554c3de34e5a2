/*
 * Base for log services: supplies LogConfiguration to configuration events and answers GetLogMsg
 * requests from management clients. bindEvents adds ClassListEvent2, the three configuration
 * events and PayloadEvent2 to the superclass bindings. Each client session that arrives through
 * PayloadEvent2 gets this service bound for GetLogMsg, plus the GetLogMsg and LogMsg assemblers. A
 * GetLogMsg is answered by dispatching an IndexedStringEvent for the named domain and sending the
 * collected text back in a LogMsg with the same id. Subclasses call bindEvents themselves, as
 * DatabaseLogService does.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.IndexedStringEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg$Assembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

/**
 * Base service for log services
 */
public abstract class LogManagerService extends AbstractServiceFactory implements AuthEventHandler, LogConfigurationHandler, ProcessEventHandler, ConfigurationEventHandler, ConnectionEventHandler3, GetLogMsg$Handler {

    /**
     * Shared by all subclasses, with verbose off. It is added to every ConfigurationEvent3 and is
     * the fallback for ConfigurationEvent2.
     */
    protected static final LogConfiguration defaultConfiguration = new LogConfiguration(false);

    /**
     * Registered on each client session by handle(PayloadEvent2); the same assembler objects are
     * shared by all sessions.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new GetLogMsg$Assembler(),
            new LogMsg$Assembler(),
    };

    /**
     * Text passed to sendError when answering a GetLogMsg fails with any exception other than
     * DomainNotFoundException.
     */
    private static final String failureMessage;

    static {
        failureMessage = decryptString(
                toXorChars(
                        ""
                )
        );
    }

    protected LogManagerService(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
    }

    public synchronized void handle(ConfigurationEvent3 event) {
        event.addConfiguration(defaultConfiguration);
    }

    /**
     * Adds whatever resolveConfiguration returns for the event's domain, with defaultConfiguration
     * passed as the fallback.
     */
    public synchronized void handle(ConfigurationEvent2 event) {
        event.addConfiguration(resolveConfiguration(event.getDomain(), defaultConfiguration));
    }

    /**
     * Delegates to applyConfiguration with LogConfiguration.class as the configuration type.
     */
    public synchronized void handleConfigurationEvent(ConfigurationEvent event){
        applyConfiguration(event, LogConfiguration.class);
    }

    /**
     * Binds GetLogMsg to this service on the new session and registers the shared assemblers
     * there.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext clientSession = event.getPayload();
        clientSession.bind(GetLogMsg.class, this);
        registerAssemblers(clientSession, assemblers);
    }

    /**
     * Handles a log request and replies with the requested log lines
     *
     * @param msg message
     */
    public synchronized void handle(GetLogMsg msg) {
        // An unknown domain name gets a not-found reply. Any other exception, including one raised
        // while sending the LogMsg, gets an error reply. The finally block marks the message
        // handled on every path.
        try {
            Domain domain = getDomain(msg.getDomainName());
            // The requested line count goes into the event, and the value read back after dispatch
            // is whatever that event's handlers produced.
            IndexedStringEvent logEvent = new IndexedStringEvent(domain, msg.getLines());
            String response = logEvent.dispatch().getValue();

            new LogMsg(msg.getSession(), msg.getId(), response).send();
        } catch (DomainNotFoundException e) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), failureMessage, e);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The superclass bindings are made first, then this instance is bound for its own event types.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();

        context.bind(ClassListEvent2.class, this);
        context.bind(ConfigurationEvent3.class, this);
        context.bind(ConfigurationEvent2.class, this);
        context.bind(ConfigurationEvent.class, this);
        context.bind(PayloadEvent2.class, this);
    }

    /**
     * Only a one-character input has its character XORed with 5 here.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }
        return chars;
    }

    /**
     * XORs each character with a key from a five-entry cycle indexed by position modulo 5 and
     * interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            final int c;
            switch (i % 5) {
                case 0:
                    c = 84;
                    break;
                case 1:
                    c = 116;
                    break;
                case 2:
                    c = 7;
                    break;
                case 3:
                    c = 55;
                    break;
                default:
                    c = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }

}
