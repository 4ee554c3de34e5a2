/*
 * Passes a non-null ServiceDescriptor to StatusEventHandler listeners; checkResult runs them, then
 * checks for errors and only afterwards for an explicit handled mark, the reverse of the order in
 * ExceptionRequest.checkErrors.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorRequest extends AbstractRequest {
    private final ServiceDescriptor descriptor;


    public ServiceDescriptorRequest(EventContext ctx, ServiceDescriptor descriptor) {
        super(ctx);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public void checkResult() throws AbstractRequest.RequestException {
        iterateHandlers();
        assertNoErrors();
        assertHandledExplicitly();
    }

    /**
     * Any handler reaching this must implement StatusEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler) handler).handle(this);
    }
}
