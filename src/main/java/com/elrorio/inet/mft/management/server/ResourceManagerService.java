package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Handler;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

/**
 * Creates, describes and stores the resource service of each domain (the remote FTP, SFTP and WebDAV
 * resources a domain uses), and answers the management messages that store and delete a resource.
 */
public class ResourceManagerService extends AbstractServiceFactory implements ConnectionEventHandler3,
        StoreResourceMsg$Handler, DeleteResourceMsg$Handler {

    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] {
            new StoreResourceMsg$Assembler(),
            new DeleteResourceMsg$Assembler()
    };

    public ResourceManagerService(EventContext context, String descriptorsKey, DataFileFactory fileFactory) {
        super(context, descriptorsKey, fileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) return;
        try {
            requestPermission(event, ResourceService.class);
            ResourceServiceDescriptor descriptor = (ResourceServiceDescriptor) event.getDescriptor();
            event.setService(new ResourceService(event.getOwner(), descriptor));
        } catch (PermissionException cause) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable cause) {
            logger.log(Level.WARNING, "Cannot create the resource service", cause);
            event.setFailure(new ErrorResponse(cause));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!ResourceService.class.equals(event.getService().getClass())) return;
        ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor();
        ((ResourceService) event.getService()).export(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(ServiceLookupRequest event) {
        denyPermission(event, ResourceServiceDescriptor.class, ResourceService.class);
    }

    public synchronized void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(StoreResourceMsg.class, this);
        session.bind(DeleteResourceMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    public synchronized void handle(StoreResourceMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            new AddResourceRequest(domain, msg.getDescriptor()).fire();
            startService(domain, ResourceService.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException cause) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception cause) {
            sendError(msg.getSession(), msg.getId(), "StoreResourceFailed", cause);
        } finally {
            msg.setHandled();
        }
    }

    public synchronized void handle(DeleteResourceMsg msg) {
        try {
            Domain domain = getDomain(msg.getDomainName());
            new DeleteResourceRequest(domain, msg.getResourceName()).fire();
            startService(domain, ResourceService.class);
            sendOk(msg.getSession(), msg.getId());
        } catch (DomainNotFoundException cause) {
            sendNotFound(msg.getSession(), msg.getId());
        } catch (Exception cause) {
            sendError(msg.getSession(), msg.getId(), "DeleteResourceFailed", cause);
        } finally {
            msg.setHandled();
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(PayloadEvent2.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return ResourceServiceDescriptor.class.equals(descriptor.getClass());
    }
}
