/*
 * Manages directory monitor services per domain, through service events and through client
 * messages. A service request with a DirectoryMonitorServiceDescriptor creates the monitor-package
 * DirectoryMonitorManager service, and the descriptor event has a running service fill a fresh
 * descriptor. When a client session starts, this manager binds itself to the store, delete and
 * list monitor messages. Store and delete fire a domain event and then start the domain's monitor
 * service, while list fires an event and sends the monitors back. All handlers shown are
 * synchronized on the manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorsEvent;
import com.elrorio.inet.mft.monitor.DirectoryPathEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DirectoryMonitorManager extends AbstractServiceFactory implements ConnectionEventHandler3,
                                                                               StoreMonitorMsg$Handler,
                                                                               DeleteMonitorMsg$Handler,
                                                                               GetDirectoryMonitorsMsg$Handler {

    /**
     * Four assemblers, one each for the three bound request messages plus the DirectoryMonitorsMsg
     * reply type; every new session gets all of them.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new StoreMonitorMsg$Assembler(),
            new DeleteMonitorMsg$Assembler(),
            new GetDirectoryMonitorsMsg$Assembler(),
            new DirectoryMonitorsMsg$Assembler()
    };

    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };


    public DirectoryMonitorManager(
            final EventContext context,
            final String descriptorsKey,
            final DataFileFactory fileFactory) {
        super(context, descriptorsKey, fileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) return;
        try {
            // The fully qualified name selects the monitor-package service class, which shares
            // this class's simple name.
            requestPermission(event, com.elrorio.inet.mft.monitor.DirectoryMonitorManager.class);
            DirectoryMonitorServiceDescriptor descriptor =
                    (DirectoryMonitorServiceDescriptor)event.getDescriptor();
            event.setService(new com.elrorio.inet.mft.monitor.DirectoryMonitorManager(event.getOwner(), descriptor));
        } catch(PermissionException cause) {
            // A PermissionException becomes an access-denied reply; any other failure is logged at
            // warning level and returned as an ErrorResponse.
            event.setFailure(new AccessDeniedResponse());
        } catch(Throwable cause) {
            logger.log(Level.WARNING, messages[0], cause);
            event.setFailure(new ErrorResponse(cause));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!isMonitorService(event.getService())) return;
        com.elrorio.inet.mft.monitor.DirectoryMonitorManager service =
                (com.elrorio.inet.mft.monitor.DirectoryMonitorManager)event.getService();
        // The descriptor starts empty, and the running service writes its state into it through
        // handleMonitorsRequest before it is set on the event.
        DirectoryMonitorServiceDescriptor descriptor = new DirectoryMonitorServiceDescriptor();
        service.handleMonitorsRequest(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(ServiceLookupRequest event) {
        denyPermission(event, DirectoryMonitorServiceDescriptor.class,
                  com.elrorio.inet.mft.monitor.DirectoryMonitorManager.class);
    }

    public synchronized void handle(PayloadEvent2 event) {
        // Runs once per new client session; after these bindings and assemblers the session can
        // decode and route the three request messages to this manager.
        ClientSessionContext session = event.getPayload();
        session.bind(StoreMonitorMsg.class, this);
        session.bind(DeleteMonitorMsg.class, this);
        session.bind(GetDirectoryMonitorsMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(StoreMonitorMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // If fireAndAssertHandled throws, the service is not started and the generic branch
            // sends an error instead of OK.
            new DirectoryMonitorEvent(domain, msg.getMonitor()).fireAndAssertHandled();
            // The domain's monitor service is started only after the change event has gone
            // through.
            startService(domain, com.elrorio.inet.mft.monitor.DirectoryMonitorManager.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException cause) {
            // An unknown domain name gets a not-found reply rather than an error reply.
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception cause) {
            sendError(msg.getSession(), msg.getId(), messages[1], cause);
        } finally {
            // Runs on success and on every failure path, so the message is always marked handled.
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteMonitorMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // Same order as the store handler: the path event for the named monitor fires first,
            // then the service is started.
            new DirectoryPathEvent(domain, msg.getMonitorName()).fireAndAssertHandled();
            startService(domain, com.elrorio.inet.mft.monitor.DirectoryMonitorManager.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException cause) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception cause) {
            sendError(msg.getSession(), msg.getId(), messages[2], cause);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(GetDirectoryMonitorsMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // Uses fire rather than fireAndAssertHandled, so the reply carries whatever monitors
            // the handlers set on the event.
            DirectoryMonitor[] monitors = new DirectoryMonitorsEvent(domain).fire().getMonitors();
            // The reply reuses the request's session and id, so the client can match it to its
            // request.
            new DirectoryMonitorsMsg(msg.getSession(), msg.getId(), monitors).send();
        } catch (DomainNotFoundException cause) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception cause) {
            sendError(msg.getSession(), msg.getId(), messages[3], cause);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds PayloadEvent2 to the base-class bindings so that new sessions reach
        // handle(PayloadEvent2).
        context.bind(PayloadEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return DirectoryMonitorServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isMonitorService(Service service) {
        return com.elrorio.inet.mft.monitor.DirectoryMonitorManager.class.equals(service.getClass());
    }
	
	private static char[] toXorChars(String text) {
	        char[] chars = text.toCharArray();
	        if (chars.length == 1) {
	            chars[0] ^= 2;
	        }
	        return chars;

	}
	
	private static String xorDecode(char[] mask) {
	    int l = mask.length; for (int i = 0; l > i; i++) mask[i] = (char) (mask[i] ^ (i % 5 == 0 ? 37 : i % 5 == 1 ? 127 : i % 5 == 2 ? 119 : i % 5 == 3 ? 7 : 2));
	        return new String(mask).intern();
	}
}
