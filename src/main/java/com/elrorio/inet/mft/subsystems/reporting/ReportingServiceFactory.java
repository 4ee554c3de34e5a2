/*
 * Creates ReportingService instances and carries report traffic between management sessions and
 * domains. A service request with a ReportServiceDescriptor is checked for permission and turned
 * into a started service for the requesting owner, and descriptor requests rebuild the descriptor
 * from the service's current reports. Each new client session gets handlers for the get, store and
 * delete report messages and their assemblers. Those messages become ReportArrayEvent, ReportEvent
 * or ValidNameEvent in the named domain, and the session gets back a report list, OK, not-found or
 * an error. Completion events, and successful store or delete requests, call startService for the
 * domain concerned.
 */
package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedHandler;
import com.elrorio.inet.mft.ValidNameEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.ReportArrayEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Assembler;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.DomainNotFoundException;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.DomainEventHandler;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.ReportEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Factory that creates reporting services.
 */
public class ReportingServiceFactory extends AbstractServiceFactory
    implements DomainEventHandler,
               ReportCompletedHandler,
               ConnectionEventHandler3,
               GetReportsMsg$Handler,
               StoreReportMsg$Handler,
               DeleteReportMsg$Handler {


    public ReportingServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        // Binding in the constructor means the factory receives events as soon as it exists.
        bindEvents();
    }

    /**
     * Handles {@link ServiceRequestEvent}, starts new {@link ReportingService}
     * with parameters supplied by it, and binds it to provided event.
     *
     * @param requestEvent service request event
     */
    synchronized public void handle(ServiceRequestEvent requestEvent) {
        // Requests for other descriptor types are left untouched for other handlers.
        if (!supports(requestEvent.getDescriptor())) return;
        try {
            // A PermissionException becomes an AccessDeniedResponse; any other Throwable is logged
            // and returned as an ErrorResponse.
            requestPermission(requestEvent, ReportingService.class);
            // The cast holds because supports() accepts only this exact descriptor class.
            ReportServiceDescriptor d = (ReportServiceDescriptor) requestEvent.getDescriptor();
            ReportingService service = new ReportingService(requestEvent.getOwner(), d.getReports());
            // The service is started before it is handed to the event, so the requester receives a
            // running service.
            service.start(requestEvent.getOwner());
            requestEvent.setService(service);
        } catch (PermissionException e) {
            requestEvent.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[1], e);
            requestEvent.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * Handles {@link ServiceDescriptorEvent2}, and sets the corresponding service
     * descriptor to it.
     *
     * @param descriptorEvent service descriptor event
     */
    synchronized public void handle(ServiceDescriptorEvent2 descriptorEvent) {
        if (!supports(descriptorEvent.getService())) return;
        ReportingService service = (ReportingService) descriptorEvent.getService();
        // The descriptor is rebuilt from the service's current reports, including ones added or
        // removed after creation.
        descriptorEvent.setDescriptor(new ReportServiceDescriptor(service.getReports()));
    }

    synchronized public void handle(ServiceLookupRequest lookup) {
        denyPermission(lookup, ReportServiceDescriptor.class, ReportingService.class);
    }

    synchronized public void handle(ServiceStateEvent e) {
        // Each state event's payload context gets this factory bound for ReportCompletedEvent, so
        // completions there reach handle(ReportCompletedEvent).
        e.getPayload().bind(ReportCompletedEvent.class, this);
    }

    synchronized public void handle(ReportCompletedEvent e) {
        try {
            // Results are already stored on the report by then, so a failure here is only logged
            // and the completion is not undone.
            startService(e.getDomain(), ReportingService.class);
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[0], ex);
        }
    }

    /**
     * Runs once per client session: it binds the three report message types on that session's
     * context and registers ASSEMBLERS there.
     */
    public void handle(PayloadEvent2 e) {
        ClientSessionContext context = e.getPayload();
        context.bind(GetReportsMsg.class, this);
        context.bind(StoreReportMsg.class, this);
        context.bind(DeleteReportMsg.class, this);
        registerAssemblers(context, ASSEMBLERS);
    }

    synchronized public void handle(GetReportsMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            ReportArrayEvent event = new ReportArrayEvent(domain);
            // fire() returns the event after the domain's handlers have run, so the reports are
            // whatever the ReportingService put into it.
            Report[] reports = event.fire().getReports();
            new ReportsMsg(msg.getSession(), msg.getId(), reports).send();
        } catch (DomainNotFoundException e) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), strings[3], "");
        } finally {
            // Marked handled on every path, including after sending an error.
            msg.setHandled();
        }
    }

    synchronized public void handle(StoreReportMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            Report report = msg.getReport();
            // The domain's ReportingService stores the report and starts its task only if the name
            // is new; the reply is OK either way.
            new ReportEvent(domain, report).dispatch();
            startService(domain, ReportingService.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), strings[4], "");
        } finally {
            msg.setHandled();
        }
    }

    synchronized public void handle(DeleteReportMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            // The domain's ReportingService removes the report of that name and cancels its task;
            // an unknown name still gets OK.
            new ValidNameEvent(domain, msg.getReportName()).fire();
            startService(domain, ReportingService.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException e) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getSession(), msg.getId(), strings[2], "");
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Binds factory instance to register service state event.
     * <br> Overridden to bind to payload events.
     * {@link PayloadEvent2}.
     */
    @Override protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceStateEvent.class, this);
        context.bind(PayloadEvent2.class, this);
    }

    /**
     * Checks whether this factory supports services of particular descriptor.
     *
     * @param descriptor the descriptor to check for support
     */
    @Override protected boolean supports(ServiceDescriptor descriptor) {
        // Compares classes exactly, so a subclass of ReportServiceDescriptor is not supported.
        return ReportServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // Compares classes exactly, which is what makes the cast in
        // handle(ServiceDescriptorEvent2) hold.
        return ReportingService.class.equals(service.getClass());
    }

    /**
     * Shared by every session through registerAssemblers in handle(PayloadEvent2).
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = new ManagerMsgAssembler[] {
            new GetReportsMsg$Assembler(),
            new ReportsMsg$Assembler(),
            new StoreReportMsg$Assembler(),
            new DeleteReportMsg$Assembler()
        };

    private final static String[] strings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };

    // Reverses the XOR encoding of string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR; every other input reaches decodeString
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, so for example position 8 uses the same key as
            // position 3.
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
