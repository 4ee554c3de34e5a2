package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Provides file store service panels for new and existing service descriptors.<br>
 */
public class Settings implements ResourceEventHandler, AuthenticationEventHandler {

    private final EventContext context;
    public static boolean toggleFlag;

    /**
     * Creates an instance of Settings and binds to the given context
     * <code>ServiceEvent</code> and <code>TypedNamedEvent</code> events.
     * @param context the current context.
     */
    public Settings(final EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceEvent.class, this);
        this.context.bind(TypedNamedEvent.class, this);
    }

    public void handle(final ServiceEvent se) {
        ServiceDescriptor serviceDescriptor = se.getDescriptor();
        if (serviceDescriptor instanceof FileStoreServiceDescriptor) {
            se.setResponse(new FileStoreServicePanel(context, (FileStoreServiceDescriptor) serviceDescriptor));
        }
    }

    public void handle(TypedNamedEvent le) {
        Class type = le.getType();
        if (DatastoreServiceDescriptor.class.equals(type)) {
            le.addHandler(new FileStoreServicePanel(context));
        }
    }

}
