/*
 * An event that gathers resource descriptors for a named list. dispatch runs the handlers, and a
 * handler supplies the array through setDescriptors, which also marks the event handled. Until
 * that happens getDescriptors returns an empty array, so it never returns null. getDescriptorNames
 * maps the held descriptors through ResourceNameFunction into a String array.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class ResourceListEvent extends AbstractEvent {

    private final String name;
    private ResourceDescriptor[] descriptors;

    public ResourceListEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ResourceDescriptor[] getDescriptors() {
        return descriptors != null ? descriptors : new ResourceDescriptor[0];
    }

    public String[] getDescriptorNames() {
        ResourceNameFunction function = new ResourceNameFunction(this);
        return (String[]) Algorithms.toArray(Algorithms.copy(TransformIterator.iterator(getDescriptors(), function)), String.class);
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        // Storing the descriptors is what marks the event handled, so a handler that never calls
        // this leaves the event unhandled.
        setHandled();
    }

    public ResourceListEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ClientEventHandler) eventHandler).handle(this);
    }
}
