/*
 * Manages per-domain IP access-rule services and the management messages that read and replace the
 * rules. A service request with an IPAccessServiceDescriptor creates an IPAccessRuleManager from
 * the descriptor's rules, and a descriptor event turns a running one back into a descriptor. Each
 * service-state payload gets this manager bound for IP-block events, which start the rule service
 * for the blocked domain. Each client session gets the get and set handlers plus the message
 * assemblers, and those handlers reply on the message's own session and id.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.inet.mft.security.IPAccessRulesLoadedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesRequestEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class IPAccessRulesManager extends AbstractServiceFactory
    implements DomainEventHandler,
                IPBlockedHandler,
                ConnectionEventHandler3,
                GetAccessRulesMsg$Handler,
                SetAccessRulesMsg$Handler {

    /**
     * Index 0 is logged when starting the service after a block fails, 1 for a failed rule read, 2
     * for a failed service creation and 3 for a failed rule update.
     */
    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))};
    /**
     * One static array that handle(PayloadEvent2) registers on every client session.
     */
    protected static final ManagerMsgAssembler[] messageAssemblers =
        new ManagerMsgAssembler[] {
            new GetAccessRulesMsg$Assembler(),
            new AccessRulesMsg$Assembler(),
            new SetAccessRulesMsg$Assembler()};

    public IPAccessRulesManager(EventContext context, String id, DataFileFactory factory) {
        super(context, id, factory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            // A permission failure becomes AccessDeniedResponse; any other throwable is logged and
            // sent back as ErrorResponse.
            requestPermission(event, IPAccessRuleManager.class);
            IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor) event.getDescriptor();
            IPAccessRuleManager service = new IPAccessRuleManager(event.getOwner(), descriptor.getRules());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, messages[2], t);
            event.setFailure(new ErrorResponse(t));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        // Uses an exact class match, so subclasses of IPAccessRuleManager are ignored.
        if (!isAccessRulesService(event.getService())) {
            return;
        }

        IPAccessRuleManager service = (IPAccessRuleManager) event.getService();
        event.setDescriptor(new IPAccessServiceDescriptor(service.getRules()));
    }

    public synchronized void handle(ServiceLookupRequest request) {
        denyPermission(request, IPAccessServiceDescriptor.class, IPAccessRuleManager.class);
    }

    public synchronized void handle(ServiceStateEvent event) {
        // Binds this manager on the payload of each ServiceStateEvent, so block events raised
        // there reach handle(IPBlockedEvent).
        event.getPayload().bind(IPBlockedEvent.class, this);
    }

    public synchronized void handle(IPBlockedEvent event) {
        try {
            startService(event.getDomain(), IPAccessRuleManager.class);
        } catch (Exception e) {
            // Failures are only logged, so the block event itself does not fail.
            logger.log(Level.WARNING, messages[0], e);
        }
    }

    public synchronized void handle(PayloadEvent2 payload) {
        // The payload is the client session context, so both message handlers and the assemblers
        // are scoped to that session.
        ClientSessionContext context = payload.getPayload();
        context.bind(GetAccessRulesMsg.class, this);
        context.bind(SetAccessRulesMsg.class, this);
        registerAssemblers(context, messageAssemblers);
    }

    public synchronized void handle(GetAccessRulesMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // The rules come from dispatching a request event for the domain, not from state held
            // in this class.
            IPAccessRule[] rules = new IPAccessRulesRequestEvent(domain).dispatch().getRules();
            new AccessRulesMsg(msg.getSession(), msg.getId(), rules).send();
        } catch (DomainNotFoundException e) {
            // DomainNotFoundException is caught before Exception, so an unknown domain name gets a
            // not-found reply rather than an error.
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), messages[1], e);
        } finally {
            // The finally block marks the message handled on every path, including failed replies.
            msg.setHandled();
        }
    }

    public synchronized void handle(SetAccessRulesMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // Rules are announced first and then the service is started; sendOk runs only if both
            // succeed, otherwise the catch sends an error.
            new IPAccessRulesLoadedEvent(domain, msg.getRules()).dispatch();
            startService(domain, IPAccessRuleManager.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), messages[3], e);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Added after the superclass bindings.
        context.bind(ServiceStateEvent.class, this);
        context.bind(PayloadEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses getClass equality, so descriptor subclasses are not supported.
        return IPAccessServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isAccessRulesService(Service service) {
        return IPAccessRuleManager.class.equals(service.getClass());
    }

    private static char[] toXorChars(String value) {
        // Only a one-character value is XORed here, with the closing brace character; longer and
        // empty values pass through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '}';
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        // Keys repeat every five indexes: 35, 52, 29, 105, 125. Index 5 uses 35 again.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 125;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
