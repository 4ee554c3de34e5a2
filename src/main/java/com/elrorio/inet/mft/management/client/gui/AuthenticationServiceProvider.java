/*
 * Supplies database-access authentication editor panels in answer to events on a shared
 * EventContext. The constructor binds this object for ServiceEvent and TypedNamedEvent, so the
 * context calls the handlers only after construction. One handler builds a panel filled from an
 * existing descriptor; the other builds an empty panel for a new service of the authentication
 * type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceProvider implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public AuthenticationServiceProvider(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    /**
     * Answers only when the descriptor is a DBAccessAuthenticationServiceDescriptor; for any other
     * descriptor, null included, the response is left unset.
     */
    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof DBAccessAuthenticationServiceDescriptor) {
            event.setResponse(new DBAccessAuthenticationPanel(context, event.getServiceName(), (DBAccessAuthenticationServiceDescriptor)descriptor));
        }
    }

    /**
     * Uses exact class equality, so a request typed with a subclass of
     * AuthenticationServiceDescriptor gets no panel here.
     */
    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            event.addHandler(new DBAccessAuthenticationPanel(context, event.getName()));
        }
    }
}
