/*
 * Acts as the service factory and message handler for account templates. A service request is
 * answered with a new TemplateManager after a permission check, and a descriptor request for a
 * running TemplateManager is answered with a filled-in descriptor. When a domain's
 * ServiceStateEvent arrives, this manager subscribes to that domain's template events, and each of
 * those events starts the TemplateManager for the domain. When a client session arrives, it binds
 * the store and delete messages and registers their assemblers. The handlers then turn those
 * messages into domain events and reply OK or not-found. The service-factory handlers are
 * synchronized on the instance, but the template-event and message handlers are not.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.AccountTemplateEvent2;
import com.elrorio.inet.mft.AccountTemplateEvent3;
import com.elrorio.inet.mft.AccountTemplateStateEvent;
import com.elrorio.inet.mft.RemoveTemplateEvent;
import com.elrorio.inet.mft.ResultEventHandler;
import com.elrorio.inet.mft.SessionEventHandler;
import com.elrorio.inet.mft.TemplateManager;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessRuleManager;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class AccountTemplateManager extends AbstractServiceFactory
        implements DomainEventHandler, ConnectionEventHandler3, StoreAccountTemplateMsg$Handler,
                   DeleteAccountTemplateMsg$Handler, ResultEventHandler, SessionEventHandler {

    /**
     * Registered on every client session in handle(PayloadEvent2) so the session can decode the
     * store and delete messages that this manager handles.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
        new StoreAccountTemplateMsg$Assembler(),
        new DeleteAccountTemplateMsg$Assembler()
    };
    /**
     * Log texts are built once at class load by passing each literal through xorChars and then
     * xorDecode. Index 1 is logged when creating a service fails, and index 0 when starting the
     * service after a template event fails.
     */
    private static final String[] logMessages = new String[]{
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    /**
     * bindEvents runs after the base constructor, so the base bindings are in place along with the
     * ServiceStateEvent and PayloadEvent2 bindings added by the override.
     */
    public AccountTemplateManager(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    /**
     * Only an exact AccountTemplateServiceDescriptor gets past the check; anything else returns
     * without touching the event. Past that point, the event ends with either a service or a
     * failure: a PermissionException becomes AccessDeniedResponse, and any other throwable is
     * logged and reported as ErrorResponse.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        if(!supports(event.getDescriptor())) return;

        try {
            requestPermission(event, IPAccessRuleManager.class);
            // The cast holds because supports matched this exact class just above.
            AccountTemplateServiceDescriptor descriptor = (AccountTemplateServiceDescriptor)event.getDescriptor();
            event.setService(new TemplateManager(event.getOwner(), descriptor));
        }
        catch(PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        }
        catch(Throwable e) {
            logger.log(Level.WARNING, logMessages[1], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * Only an exact TemplateManager is handled. A fresh descriptor is filled from the manager's
     * own state and set on the event.
     */
    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if(!supportsService(event.getService())) return;

        TemplateManager manager = (TemplateManager)event.getService();
        AccountTemplateServiceDescriptor descriptor = new AccountTemplateServiceDescriptor();
        manager.fillDescriptor(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(ServiceLookupRequest event) {
        // Lookups for this descriptor and service pair are refused outright through
        // denyPermission.
        denyPermission(event, AccountTemplateServiceDescriptor.class, TemplateManager.class);
    }

    /**
     * Subscribes to the domain carried by the event, so that domain's template events reach
     * onTemplateEvent and onTemplateStateEvent, which take those event types.
     */
    public synchronized void handle(ServiceStateEvent event) {
        Domain domain = event.getPayload();
        domain.bind(AccountTemplateEvent3.class, this);
        domain.bind(AccountTemplateStateEvent.class, this);
    }

    /**
     * Exceptions from startService are logged and swallowed, so a failure to start never
     * propagates back into the event dispatch.
     */
    public void onTemplateEvent(AccountTemplateEvent3 event) {
        try {
            startService(event.getDomain(), TemplateManager.class);
        }
        catch(Exception e) {
            logger.log(Level.WARNING, logMessages[0], e);
        }
    }

    public void onTemplateStateEvent(AccountTemplateStateEvent event) {
        try {
            startService(event.getDomain(), TemplateManager.class);
        }
        catch(Exception e) {
            logger.log(Level.WARNING, logMessages[0], e);
        }
    }

    /**
     * Wires each new client session so its store and delete messages are decoded by the assemblers
     * and delivered to the two handle methods below.
     */
    public synchronized void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(StoreAccountTemplateMsg.class, this);
        session.bind(DeleteAccountTemplateMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * Resolves the named domain and notifies handlers with an AccountTemplateEvent2. OK is sent
     * only after notification returns, and not-found is sent if the domain lookup fails. The outer
     * finally marks the message handled on every path, including an unexpected exception, which
     * still propagates.
     */
    public void handle(StoreAccountTemplateMsg msg) {
        try {
            try {
                Domain domain = getDomain(msg.getDomainName());
                new AccountTemplateEvent2(domain, msg.getTemplate()).notifyHandlers();
                sendOk(msg.getSession(), msg.getId());
            }
            catch(DomainNotFoundException e) {
                sendNotFound(msg.getSession(), msg.getId());
            }
        }
        finally {
            msg.setHandled();
        }
    }

    /**
     * Same reply pattern as the store handler. Here a RemoveTemplateEvent is fired with the
     * template name, and OK is sent only if fire returns normally.
     */
    public void handle(DeleteAccountTemplateMsg msg) {
        try {
            try {
                Domain domain = getDomain(msg.getDomainName());
                new RemoveTemplateEvent(domain, msg.getTemplateName()).fire();
                sendOk(msg.getSession(), msg.getId());
            }
            catch(DomainNotFoundException e) {
                sendNotFound(msg.getSession(), msg.getId());
            }
        }
        finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceStateEvent.class, this);
        context.bind(PayloadEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return AccountTemplateServiceDescriptor.class.equals(descriptor.getClass());
    }

    /**
     * Exact-class check, as in supports, applied to running services.
     */
    private boolean supportsService(Service service) {
        return TemplateManager.class.equals(service.getClass());
    }

    /**
     * Turns the literal into a char array. Only a one-char input is XORed here, with 0x24, and
     * xorDecode then XORs that same char again with its index-0 key, 0x3b. Longer inputs pass
     * through unchanged.
     */
    private static char [] xorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x24);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5: 0x3b, 0x07, 0x6b, 0x54, then 0x24,
     * repeating. For example, index 7 gives 7 % 5 = 2, so key 0x6b. The result is interned, so
     * equal texts share one String instance.
     */
    private static String xorDecode(char [] chars) {
        for(int i = 0, n=chars.length;i<n;i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char)(chars[i] ^ 0x3b);
                    break;
                }
                case 1: {
                    chars[i] = (char)(chars[i] ^ 0x07);
                    break;
                }
                case 2: {
                    chars[i] = (char)(chars[i] ^ 0x6b);
                    break;
                }
                case 3: {
                    chars[i] = (char)(chars[i] ^ 0x54);
                    break;
                }
                default: {
                    chars[i] = (char)(chars[i] ^ 0x24);
                }
            }
        }
        return new String(chars).intern();
    }
}
