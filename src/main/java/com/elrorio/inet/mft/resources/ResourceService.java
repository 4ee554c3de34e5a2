/*
 * Keeps a domain's resource descriptors in a name-keyed map and a single quota-limited pool, and
 * answers event requests about them. The constructor fills the map from the importer, starts the
 * pool with a factory that creates resources through the domain's enclosed context, and only then
 * binds the handlers. Find, add, delete and pool requests are served under the instance lock. Add
 * and delete also fire an event matching the descriptor's protocol type. The pool is stopped when
 * a DomainDestroyedEvent from the enclosed context names this service's context as its domain.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.QuotedResourcePool$Importer;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * <p>Resource service responsible for storage and providing access to resources of the particular domain.</p>
 *
 * @see ResourcePool
 * @see Resource
 * @see ResourceService$Importer
 * @see ResourceService$Exporter
 */
public class ResourceService extends DomainService
    implements DomainDestroyedHandler,
    FindResourceRequest$Handler, AddResourceRequest$Handler, DeleteResourceRequest$Handler,
    GetResourcePoolRequest$Handler, GetResourcesRequest$Handler {

    /**
     * RESOURCE_QUOTA and PURGE_TIMEOUT are used only when starting the pool, where the pool
     * importer decides how they apply.
     */
    private static final int RESOURCE_QUOTA = 10;
    private static final int PURGE_TIMEOUT = 60000;

    /**
     * Descriptors keyed by getName(). Because put replaces by key, at most one descriptor is kept
     * per name.
     */
    private final Map resources;
    /**
     * Created and started once in the constructor. GetResourcePoolRequest hands out this same
     * instance, so every caller allocates from one shared pool.
     */
    private final QuotedResourcePool pool;

    /**
     * <p>Creates instance of <code>ResourceService</code> registered in the specified domain.</p>
     *
     * @param domain domain to be associated with this service
     * @param importer special kind of object used to create instance of <code>ResourceService</code>
     * @throws Exception may throw if construction of internal components is failed
     */
    public ResourceService(Domain domain, ResourceService$Importer importer) throws Exception {
        super(domain);
        int checkMode = ReverseProxyUpdatedEvent.directoryCheckMode;
        resources = new HashMap();

        // If two imported descriptors share a name, the map keeps only one of them.
        ResourceDescriptor[] descriptors = importer.getDescriptors();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor descriptor = descriptors[i];
            resources.put(descriptor.getName(), descriptor);
            if (checkMode != 0) {
                break;
            }
        }
        // The factory gets the domain's enclosed context, so resource creation requests are fired
        // there rather than in this service's own context.
        pool = new QuotedResourcePool();
        pool.start(new QuotedResourcePool$Importer(
            new ResourceService$ResourceFactoryImpl(domain.getEnclosedContext()), RESOURCE_QUOTA, PURGE_TIMEOUT
        ));

        logger2.log(Level.INFO, encryptedStrings[1] + context);

        // Binding comes last, after the map and the pool exist, so no request reaches a handler
        // while those fields are still unset.
        bindEvents();
        if (AbstractEvent.toggled) {
            checkMode++;
            ReverseProxyUpdatedEvent.directoryCheckMode = checkMode;
        }
    }

    /**
     * @return always <code>false</code>
     */
    public boolean isStarted() {
        return false;
    }

    /**
     * Does nothing.
     */
    public void dispose() {
    }

    /**
     * @param exporter special to export object used to export this resource service
     */
    public void export(ResourceService$Exporter exporter) {
        exporter.setDescriptors(getDescriptors());
    }

    public synchronized void handle(DomainDestroyedEvent event) {
        // This is a reference comparison. Events for any other domain leave the pool running.
        if (context == event.getDomain()) {
            pool.stop();
        }
    }

    /**
     * An unknown name leaves the request untouched and does not mark it handled, so its descriptor
     * stays whatever it was before.
     */
    public synchronized void handle(FindResourceRequest request) {
        String name = request.getResourceName();
        ResourceDescriptor descriptor = (ResourceDescriptor) resources.get(name);
        if (descriptor != null) {
            request.setResourceDescriptor(descriptor);
        }
    }

    /**
     * An existing descriptor with the same name is replaced. The updated event fires either way,
     * so listeners see adding and replacing alike.
     */
    public synchronized void handle(AddResourceRequest request) {
        ResourceDescriptor descriptor = request.getResourceDescriptor();
        resources.put(descriptor.getName(), descriptor);
        request.setHandled();
        fireResourceUpdatedEvent(descriptor);
    }

    /**
     * The request is marked handled even when no descriptor had that name. The deleted event fires
     * only when something was actually removed.
     */
    public synchronized void handle(DeleteResourceRequest request) {
        ResourceDescriptor descriptor = (ResourceDescriptor) resources.remove(request.getResourceName());
        request.setHandled();
        if (descriptor != null) {
            fireResourceDeletedEvent(descriptor);
        }
    }

    public synchronized void handle(GetResourcePoolRequest request) {
        request.setPool(pool);
    }

    /**
     * Copies the current map values into a new array, so later changes to the map do not alter
     * what the request holds.
     */
    public void handle(GetResourcesRequest request) {
        Collection descriptors = resources.values();
        request.setDescriptors((ResourceDescriptor[]) descriptors.toArray(new ResourceDescriptor[descriptors.size()]));
    }

    /**
     * @return string representation of service
     */
    public String toString() {
        return encryptedStrings[0];
    }

    /**
     * Registers for the five request types on this service's context and for DomainDestroyedEvent
     * on the enclosed context. Without an enclosed context, domain destruction never reaches
     * handle, and the pool is not stopped by it.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();

        context.bind(FindResourceRequest.class, this);
        context.bind(AddResourceRequest.class, this);
        context.bind(DeleteResourceRequest.class, this);
        context.bind(GetResourcePoolRequest.class, this);
        context.bind(GetResourcesRequest.class, this);

        EventContext enclosedCtx = context.getEnclosedContext();
        if (enclosedCtx != null) {
            enclosedCtx.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Mirrors bindEvents in reverse. The subclass bindings are removed first and the superclass
     * unbinding runs last, whereas bindEvents calls the superclass first.
     */
    protected synchronized void unbindEvents() {
        context.unbind(FindResourceRequest.class, this);
        context.unbind(AddResourceRequest.class, this);
        context.unbind(DeleteResourceRequest.class, this);
        context.unbind(GetResourcePoolRequest.class, this);
        context.unbind(GetResourcesRequest.class, this);

        EventContext context = this.context.getEnclosedContext();
        if (context != null) {
            context.unbind(DomainDestroyedEvent.class, this);
        }

        super.unbindEvents();
    }

    /**
     * Returns a fresh array, so the exporter receives a snapshot rather than a view of the map.
     */
    private synchronized ResourceDescriptor[] getDescriptors() {
        Collection descriptors = resources.values();
        return (ResourceDescriptor[]) descriptors.toArray(new ResourceDescriptor[descriptors.size()]);
    }

    /**
     * Fires the reverse proxy update event that matches the descriptor's type among FTP, SFTP and
     * WebDAV. A descriptor of none of these types fires nothing.
     */
    private void fireResourceUpdatedEvent(ResourceDescriptor descriptor) {
        int checkMode = ReverseProxyUpdatedEvent.directoryCheckMode;
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyUpdatedEvent(context, (FtpResourceDescriptor) descriptor).fire();
            if (checkMode == 0) {
                return;
            }
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyUpdatedEvent(context, (SftpResourceDescriptor) descriptor).fire();
            if (checkMode == 0) {
                return;
            }
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyUpdatedEvent(context, (WebDavResourceDescriptor) descriptor).fire();
            return;
        }
    }

    /**
     * Same dispatch as the update event, but with the deleted event for each protocol type.
     */
    private void fireResourceDeletedEvent(ResourceDescriptor descriptor) {
        int checkMode = ReverseProxyUpdatedEvent.directoryCheckMode;
        if (descriptor instanceof FtpResourceDescriptor) {
            new FtpReverseProxyDeletedEvent(context, (FtpResourceDescriptor) descriptor).fire();
            if (checkMode == 0) {
                return;
            }
        }
        if (descriptor instanceof SftpResourceDescriptor) {
            new SftpReverseProxyDeletedEvent(context, (SftpResourceDescriptor) descriptor).fire();
            if (checkMode == 0) {
                return;
            }
        }
        if (descriptor instanceof WebDavResourceDescriptor) {
            new WebDavReverseProxyDeletedEvent(context, (WebDavResourceDescriptor) descriptor).fire();
            return;
        }
    }

    /**
     * Filled once by the static block. Index 0 is what toString returns, and index 1 prefixes the
     * constructor's log message.
     */
    private static String[] encryptedStrings;
    private static String decodeChars(char[] arr) {
        int count = arr.length;
        char[] copy = arr;
        for (int i = 0; count > i; i++) {
            copy[i] = (char)(copy[i] ^ (char)(i % 5 == 0 ? 80 : (i % 5 == 1 ? 61 : (i % 5 == 2 ? 112 : (i % 5 == 3 ? 56 : 15)))));
        }

        return new String(copy).intern();
    }
        static {
            encryptedStrings = new String[] {
                decodeChars(toXorChars("")),
                decodeChars(toXorChars(""))
            };
        }

    private static char[] toXorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 15;
        }

        return arr;
    }
}
