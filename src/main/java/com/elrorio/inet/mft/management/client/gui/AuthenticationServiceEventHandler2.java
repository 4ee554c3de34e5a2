/*
 * Supplies authentication-service editor panels in answer to two kinds of events routed through a
 * shared EventContext. The constructor registers this one instance for both ServiceEvent and
 * TypedNamedEvent, and the context dispatches each to the matching handle overload. A service
 * event carrying an account authentication descriptor gets a panel filled from that descriptor. A
 * typed request naming the AuthenticationServiceDescriptor type gets an empty panel added as a
 * handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceEventHandler2 implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext eventContext;

    /**
     * Binding happens here, so the handler receives events from the moment it exists; the context
     * is checked first because both bindings use it.
     */
    public AuthenticationServiceEventHandler2(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(ServiceEvent.class, this);
        this.eventContext.bind(TypedNamedEvent.class, this);
    }

    /**
     * Any other descriptor type, including null (instanceof is false for null), leaves the event's
     * response as it was.
     */
    public void handle(ServiceEvent event) {
        ServiceDescriptor serviceDescriptor = event.getDescriptor();
        if (serviceDescriptor instanceof AccountAuthenticationServiceDescriptor)
            event.setResponse(new AccountAuthenticationServicePanel((AccountAuthenticationServiceDescriptor)serviceDescriptor));
    }

    /**
     * Uses equals on the Class, so only that exact type matches, not subclasses; any other type
     * adds nothing.
     */
    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        if (AuthenticationServiceDescriptor.class.equals(type))
            event.addHandler(new AccountAuthenticationServicePanel());
    }
}
