/*
 * Permission request that carries a service descriptor and a component. fire passes the request to
 * each registered handler, each cast to ServiceEventHandler6, and then calls assertNotDenied,
 * which may throw PermissionException.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import javax.swing.JComponent;

public class ServicePermissionRequest extends PermissionRequest {

    private final ServiceDescriptor descriptor;
    private final JComponent component;

    public ServicePermissionRequest(final EventContext context, final ServiceDescriptor descriptor, final JComponent component) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        // Unlike the descriptor, the component is not null-checked and may be null.
        this.component = component;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return descriptor;
    }

    public JComponent getComponent() {
        return component;
    }


    /**
     * Order matters: every handler must run before the denial check. Returns this so calls can be
     * chained.
     */
    public ServicePermissionRequest fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * The cast assumes each handler iterated for this request implements ServiceEventHandler6. Any
     * other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler6)handler).handleEvent(this);
    }

}
