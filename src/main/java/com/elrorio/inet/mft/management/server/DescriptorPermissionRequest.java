/*
 * Permission request that carries a ServiceDescriptor. dispatchOrThrow lets the bound
 * DescriptorPermissionHandler instances inspect the descriptor through handleVerifyPortEvent. It
 * then calls assertNotDenied, which turns a denial into a PermissionException for the caller.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class DescriptorPermissionRequest extends PermissionRequest {

    //
    // fields
    //

    private final ServiceDescriptor descriptor;

    //
    // ctor
    //

    public DescriptorPermissionRequest(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        // The descriptor is required because handlers read it through getDescriptor.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    //
    // getters and setters
    //

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    //
    // business methods
    //

    public DescriptorPermissionRequest dispatchOrThrow() throws PermissionException {
        // Handlers must run before the denial check, so these two calls must stay in this order.
        // The request is returned for chaining.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Every handler bound for this request must implement DescriptorPermissionHandler, or this
     * cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DescriptorPermissionHandler)eventHandler).handleVerifyPortEvent(this);
    }
}
