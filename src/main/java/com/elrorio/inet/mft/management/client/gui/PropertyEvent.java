/*
 * An event that asks its handlers to supply a property-editing panel for a PropertyDescriptor.
 * fire passes the event to each handler, and a handler answers through setResult, which stores the
 * panel and marks the event handled. Within this class only setResult marks it handled, so once
 * assertHandled passes, getResult returns the supplied panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.reflection.PropertyDescriptor;

public class PropertyEvent extends AbstractEvent {


    private final PropertyDescriptor descriptor;

    /**
     * Stays null until a handler calls setResult.
     */
    private AbstractPropertyPanel result;

    public PropertyEvent(EventContext context, PropertyDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public PropertyDescriptor getDescriptor() {
        return descriptor;
    }

    public AbstractPropertyPanel getResult() {
        return result;
    }

    /**
     * Rejects null, and replaces any result set earlier.
     */
    public void setResult(AbstractPropertyPanel result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public PropertyEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceEventHandler5)handler).onEvent(this);
    }



}
