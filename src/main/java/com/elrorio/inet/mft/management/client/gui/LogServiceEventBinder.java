/*
 * Registers itself on the event context at construction to supply file log panels. A ServiceEvent
 * for a file log descriptor gets a panel built from that descriptor. A TypedNamedEvent for the log
 * service type gets a panel built without one.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class LogServiceEventBinder implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public LogServiceEventBinder(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Other descriptor types get no response here, leaving them to other handlers.
        if (descriptor instanceof FileLogServiceDescriptor) {
            event.setResponse(new FileLogServicePanel(context, (FileLogServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        // This is an exact class match, so subclasses of LogServiceDescriptor are not handled.
        if (LogServiceDescriptor.class.equals(type)) {
            event.addHandler(new FileLogServicePanel(context));
        }
    }
}
