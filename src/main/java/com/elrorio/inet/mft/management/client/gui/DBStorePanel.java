package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Edits a database datastore: the same connection fields as the database log panel
 * ({@link DBLogServicePanel}), with its test button testing the datastore.
 */
final class DBStorePanel extends JPanel implements ServiceDescriptorHolder {

    private final DBLogServicePanel fields;

    public DBStorePanel(EventContext context) {
        super(new BorderLayout());
        fields = new DBLogServicePanel(context);
        fields.testButton.setAction(new ServiceStartAction2(context, this));
        add(fields);
    }

    public DBStorePanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBStoreServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        DBLogServiceDescriptor d = (DBLogServiceDescriptor) fields.getServiceDescriptor();
        return new DBStoreServiceDescriptor(d.getUrl(), d.getUsername(), d.getPassword(), d.getPoolSize(), d.getIdleConnectionTTL());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor d = (DBStoreServiceDescriptor) descriptor;
        fields.setServiceDescriptor(new DBLogServiceDescriptor(d.getUrl(), d.getUsername(), d.getPassword(), d.getPoolSize(), d.getIdleConnectionTTL()));
    }

    public void destroy() {
    }

    public boolean isCorrect() {
        return fields.isCorrect();
    }

    @Override
    public String toString() {
        return new DBStoreServiceDescriptor().toString();
    }
}
