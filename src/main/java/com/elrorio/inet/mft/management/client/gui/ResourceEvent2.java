/*
 * Asks handlers to supply a ResourceSelector for a ResourceDescriptor. dispatch offers the event
 * to the bound handlers through accept, and a handler answers by calling setResult. In this class
 * only setResult marks the event handled, and dispatch ends with assertHandled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceEvent2 extends AbstractEvent {
    private final ResourceDescriptor resourceDescriptor;
    private ResourceSelector result;

    public ResourceEvent2(EventContext ctx, ResourceDescriptor d) {
        super(ctx);
        Assert.notNull(d);
        resourceDescriptor = d;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public ResourceSelector getResult() {
        return result;
    }

    /**
     * Rejects null before marking the event handled, so a handled event here always carries a
     * result.
     */
    public void setResult(ResourceSelector result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public ResourceEvent2 dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Casts each handler to EventListenerHandler, so a handler of another type fails with
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((EventListenerHandler) eventHandler).onUpdate(this);
    }
}
