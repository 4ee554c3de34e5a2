/*
 * Creates syslog settings panels on request, by listening on a shared EventContext. For a
 * ServiceEvent that carries a SyslogServiceDescriptor, it responds with a panel filled from that
 * descriptor. For a TypedNamedEvent that asks for that descriptor type, it adds a blank panel as a
 * handler. Events about other types are left untouched for other handlers.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.management.client.gui.ServiceEvent;
import com.elrorio.inet.mft.management.client.gui.ResourceEventHandler;
import com.elrorio.inet.mft.management.client.gui.TypedNamedEvent;
import com.elrorio.inet.mft.management.client.gui.AuthenticationEventHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class SyslogServicePanelFactory implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public SyslogServicePanelFactory(EventContext context) {
        // The context is checked before binding, because both event registrations depend on it.
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SyslogServiceDescriptor) {
            SyslogServicePanel panel = new SyslogServicePanel(context, (SyslogServiceDescriptor)descriptor);
            event.setResponse(panel);
        }
    }

    public void handle(TypedNamedEvent event) {
        Class type = event.getType();
        if (SyslogServiceDescriptor.class.equals(type)) {
            // No descriptor is set, so the new panel starts with its checkbox cleared and syslog
            // disabled.
            SyslogServicePanel panel = new SyslogServicePanel(context);
            event.addHandler(panel);
        }
    }
}
