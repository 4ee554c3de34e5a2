/*
 * Registers itself with an EventContext for ServiceEvent and TypedNamedEvent and answers both with
 * LDAPAuthenticationPanel instances. A ServiceEvent whose descriptor is an LDAP access
 * authentication descriptor gets a panel built from that descriptor as its response. A
 * TypedNamedEvent for exactly AuthenticationServiceDescriptor gets a new panel, built without a
 * descriptor, added as a handler. Any other event is left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceEventHandler implements ResourceEventHandler, AuthenticationEventHandler {
    private final EventContext eventContext;

    public AuthenticationServiceEventHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        // Constructing the handler is enough to subscribe it, so no separate registration call is
        // needed.
        this.eventContext.bind(ServiceEvent.class, this);
        this.eventContext.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent serviceEvent) {
        ServiceDescriptor serviceDescriptor = serviceEvent.getDescriptor();
        // The instanceof test also rejects a null descriptor, so such events get no response.
        if (serviceDescriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            serviceEvent.setResponse(new LDAPAuthenticationPanel(
                    eventContext,
                    serviceEvent.getServiceName(),
                    (LDAPAccessAuthenticationServiceDescriptor) serviceDescriptor));
        }
    }

    public void handle(TypedNamedEvent typedNamedEvent) {
        Class type = typedNamedEvent.getType();
        // Uses equals and not isAssignableFrom, so a subtype of AuthenticationServiceDescriptor
        // does not match.
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            typedNamedEvent.addHandler(new LDAPAuthenticationPanel(eventContext, typedNamedEvent.getName()));
        }
    }
}
