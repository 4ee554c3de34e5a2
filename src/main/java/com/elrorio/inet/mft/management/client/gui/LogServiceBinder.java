/*
 * Binds itself on the event context and answers events about database log services. A ServiceEvent
 * whose descriptor is a DBLogServiceDescriptor gets a DBLogServicePanel for that descriptor as its
 * response. A TypedNamedEvent whose type is LogServiceDescriptor gets a panel built without a
 * descriptor added as a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LogServiceBinder implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public LogServiceBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding happens inside the constructor, so the object receives both event types as soon
        // as it is built.
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof DBLogServiceDescriptor) {
            event.setResponse(new DBLogServicePanel(context, (DBLogServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        // Uses exact class equality, so a type that is only a subclass of LogServiceDescriptor
        // does not match.
        if (LogServiceDescriptor.class.equals(type)) {
            event.addHandler(new DBLogServicePanel(context));
        }
    }
}
