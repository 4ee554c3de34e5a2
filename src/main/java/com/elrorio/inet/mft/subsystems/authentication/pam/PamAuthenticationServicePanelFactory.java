/*
 * Supplies PAM settings forms in response to events on a shared EventContext. It binds itself for
 * ServiceEvent and TypedNamedEvent in its constructor and is never unbound. A ServiceEvent
 * carrying a PAM descriptor gets a form filled from that descriptor. A TypedNamedEvent asking for
 * authentication services gets an empty form. Either way, the event's name becomes the form's
 * domain for template updates.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.ResourceEventHandler;
import com.elrorio.inet.mft.management.client.gui.AuthenticationEventHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.TypedNamedEvent;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class PamAuthenticationServicePanelFactory implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public PamAuthenticationServicePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // Binding happens during construction, so the factory receives events as soon as it
        // exists.
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent e) {
        ServiceDescriptor descriptor = e.getDescriptor();
        // Other descriptor types are left untouched so other factories can answer the same event.
        if (descriptor instanceof PamAuthenticationServiceDescriptor) {
            e.setResponse(new PamAuthenticationServicePanel(context, e.getServiceName(), (PamAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent event) {
        Class rt = event.getType();
        if (AuthenticationServiceDescriptor.class.equals(rt)) {
            // Exact class equality is used, so a request for a subclass of
            // AuthenticationServiceDescriptor gets no PAM form.
            event.addHandler(new PamAuthenticationServicePanel(context, event.getName()));
        }
    }

}
