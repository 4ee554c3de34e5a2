/*
 * Supplies LDAP authentication panels in answer to events. On construction it binds itself to the
 * context for service and typed-named events. Each handler either sets a panel as the event's
 * response or adds one as a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class AuthenticationServiceHandler3 implements ResourceEventHandler, AuthenticationEventHandler {
    private final EventContext context;

    public AuthenticationServiceHandler3(EventContext context) {
        Assert.notNull(context);

        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        // Answers only for an LDAP authentication descriptor; any other descriptor leaves the
        // event's response untouched.
        if (descriptor instanceof LDAPAuthenticationServiceDescriptor) {
            event.setResponse(new LdapAuthenticationPanel(
                    this.context, event.getServiceName(), (LDAPAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        // Uses equals on the class, so only AuthenticationServiceDescriptor itself matches and its
        // subclasses get no panel.
        if (AuthenticationServiceDescriptor.class.equals(type)) {
            event.addHandler(new LdapAuthenticationPanel(this.context, event.getName()));
        }
    }
}
