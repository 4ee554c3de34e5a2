/*
 * Event that collects service classes: dispatch passes the event to each handler as a
 * ServiceRequestHandler2 and returns it, and getClasses copies whatever addClass gathered, in
 * insertion order with duplicates kept.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ServiceClassesEvent extends AbstractEvent {

    private final List classes = new ArrayList();

    public ServiceClassesEvent(EventContext context) {
        super(context);
    }

    /**
     * A new array is built on every call, so changing it does not affect the collected list.
     */
    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class serviceClass) {
        // Null classes are rejected here, so getClasses never returns a null entry.
        Assert.notNull(serviceClass);
        classes.add(serviceClass);
    }

    public ServiceClassesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler2) handler).handleRequest(this);
    }


}
