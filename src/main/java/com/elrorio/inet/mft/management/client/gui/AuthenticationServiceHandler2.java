/*
 * Supplies authentication service editor panels in response to two kinds of events bound in a
 * shared EventContext. A ServiceEvent carrying a DB authentication descriptor gets an editing
 * panel as its response. A TypedNamedEvent asking for the authentication descriptor type gets a
 * fresh panel added as a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceHandler2 implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public AuthenticationServiceHandler2(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The context field is assigned before these bindings, so both handlers can use it as soon
        // as the context dispatches to this object.
        context.bind(ServiceEvent.class, this);
        context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Only DB-backed descriptors get a panel; for any other descriptor the event's response is
        // left untouched.
        if (descriptor instanceof DBAuthenticationServiceDescriptor) {
            event.setResponse(new DbAuthenticationServicePanel(context, event.getServiceName(), (DBAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        // equals matches the exact class, so a subtype of AuthenticationServiceDescriptor adds no
        // handler here.
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            event.addHandler(new DbAuthenticationServicePanel(context, event.getName()));
        }
    }

}
