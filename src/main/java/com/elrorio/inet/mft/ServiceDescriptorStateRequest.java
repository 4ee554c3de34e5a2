/*
 * Sends a non-null ServiceDescriptor to ProgressEventHandler listeners; dispatch only runs the
 * handlers, checks neither a handled mark nor errors, and returns nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorStateRequest extends AbstractRequest {
    private final ServiceDescriptor descriptor;


    public ServiceDescriptorStateRequest(EventContext ctx, ServiceDescriptor descriptor) {
        super(ctx);
        Assert.notNull(descriptor);

        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void dispatch() {
        ServiceDescriptorStateRequest request = this;
        request.iterateHandlers();
    }

    /**
     * Any handler reaching this must implement ProgressEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ProgressEventHandler) handler).handle(this);
    }
}
