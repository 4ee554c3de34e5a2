/*
 * Binds itself on the EventContext for ServiceEvent and TypedNamedEvent and answers both with
 * DBStorePanel instances. It gives an editing panel for an existing DBStoreServiceDescriptor, and
 * adds a blank panel as a handler when the requested type is DatastoreServiceDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class DBStoreServiceEventHandler implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;

    public DBStoreServiceEventHandler(EventContext context) {
        // The context is checked first because the constructor binds on it right away.
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(ServiceEvent e) {
        final ServiceDescriptor descriptor = e.getDescriptor();
        // Other descriptor types leave the response unset.
        if (descriptor instanceof DBStoreServiceDescriptor) {
            e.setResponse(new DBStorePanel(context, (DBStoreServiceDescriptor) descriptor));
        }
    }

    public void handle(TypedNamedEvent e) {
        final Class type = e.getType();
        // Uses equals on the class, so only that exact type gets a panel, not a subclass.
        if (DatastoreServiceDescriptor.class.equals(type)) {
            e.addHandler(new DBStorePanel(context));
        }
    }

}
