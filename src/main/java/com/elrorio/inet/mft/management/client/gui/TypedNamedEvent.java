/*
 * An event that carries a non-null name and class and collects ServiceDescriptorHolder handlers
 * added through addHandler. dispatch runs the inherited handler iteration and returns the same
 * event for chaining. Each handler visited is cast to AuthenticationEventHandler and given this
 * event. A public static counter counts constructions only while AbstractEvent.toggled is set.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class TypedNamedEvent extends AbstractEvent {
    private final String name;
    private final Class type;
    private final List handlers;
    /**
     * Shared across all instances and increased without synchronization.
     */
    public static int createdCount;

    public TypedNamedEvent(EventContext context, String name, Class type) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(type);
        this.type = type;

        handlers = new ArrayList();
        // While toggled is false the counter keeps its value, so it counts only events built while
        // the flag is set.
        createdCount = ((AbstractEvent.toggled) ? createdCount + 1 : createdCount);
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }

    public ServiceDescriptorHolder[] getHandlers() {
        // Returns a new array, so handlers added later do not appear in an earlier result.
        return ((ServiceDescriptorHolder[]) handlers.toArray(new ServiceDescriptorHolder[handlers.size()]));
    }

    public void addHandler(ServiceDescriptorHolder handler) {
        Assert.notNull(handler);
        handlers.add(handler);
    }

    public TypedNamedEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * A handler that does not implement AuthenticationEventHandler makes the cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AuthenticationEventHandler) handler).handle(this);
    }
}
