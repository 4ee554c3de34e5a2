/*
 * Creates, describes and matches JDBC data store services for DBStoreServiceDescriptor events. A
 * service request becomes a PooledDatabase built from the descriptor's URL, user, password, pool
 * size and idle TTL, wrapped in a JdbcDataStore. The descriptor event does the reverse and
 * rebuilds a descriptor from a running store's pool. A lookup compares the requested descriptor
 * with existing stores and denies it on a match. Every handler is synchronized on the manager, so
 * they don't overlap on one instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.datastore.JdbcDataStore;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DatabaseStoreManager extends AbstractServiceFactory implements RequestEventHandler {

    private static final String[] messages = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    

    public DatabaseStoreManager(EventContext context, String s, DataFileFactory dataFileFactory) {
        super(context, s, dataFileFactory);
        bindEvents();
    }


    public synchronized void handle(ServiceRequestEvent event) {
        // supports compares exact classes, so a subclass of DBStoreServiceDescriptor is also
        // ignored here and the event is left untouched.
        if (!supports(event.getDescriptor())) return;
        // A denied permission gives an access-denied reply without logging, while any other
        // failure, including a failed pool setup, is logged as a warning and returned as an
        // ErrorResponse.
        try {
            requestPermission(event, JdbcDataStore.class);
            final DBStoreServiceDescriptor descriptor =
                    (DBStoreServiceDescriptor)event.getDescriptor();
            final PooledDatabase database =
                    new PooledDatabase(descriptor.getUrl(),
                                       descriptor.getUsername(),
                                       descriptor.getPassword(),
                                       descriptor.getPoolSize(),
                                       descriptor.getIdleConnectionTTL());
            event.setService(new JdbcDataStore(event.getOwner(), database));
        } catch(PermissionException cause) {
            event.setFailure(new AccessDeniedResponse());
        } catch(Throwable cause) {
            logger.log(Level.WARNING, messages[0], cause);
            event.setFailure(new ErrorResponse(cause));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!isDatastoreService(event.getService())) return;
        final JdbcDataStore service = (JdbcDataStore)event.getService();
        // A data source other than PooledDatabase would throw ClassCastException here; the request
        // path always builds stores over a PooledDatabase.
        final PooledDatabase database = (PooledDatabase)service.getDataSource();
        event.setDescriptor(new DBStoreServiceDescriptor(database.getUrl(),
                                                         database.getUsername(),
                                                         database.getPassword(),
                                                         database.getPoolSize(),
                                                         database.getIdleConnectionTTL()));
    }

    public synchronized void handle(ServiceLookupRequest event) {
    	int breakLoops = instanceCount;
        if (!supports(event.getDescriptor())) return;
        final DBStoreServiceDescriptor descriptor =
                (DBStoreServiceDescriptor)event.getDescriptor();
        // Each existing store is turned into a descriptor the same way as in
        // handle(ServiceDescriptorEvent2), so equals compares like with like; a match denies the
        // request, naming the service and its owner.
        for (Service service1 : event.copyServicesOfClass(JdbcDataStore.class)) {
            JdbcDataStore service = (JdbcDataStore) service1;
            final PooledDatabase database = (PooledDatabase)service.getDataSource();
            final DBStoreServiceDescriptor other =
                    new DBStoreServiceDescriptor(database.getUrl(),
                                                 database.getUsername(),
                                                 database.getPassword(),
                                                 database.getPoolSize(),
                                                 database.getIdleConnectionTTL());
            if (descriptor.equals(other)) {
                event.setDenied(new PermissionException(service + messages[1] + service.getOwner()));
            }

            // breakLoops holds instanceCount as read on entry; when it is non-zero the loop stops
            // after the first store, and when it is zero every store is compared.
            if (breakLoops != 0) break;
        }
    }

    public synchronized void handleRequest(ResourceDescriptorSource source) {
        source.addClass(JdbcDataStore.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds ResourceDescriptorSource to the base-class bindings, which routes those events to
        // handleRequest.
        context.bind(ResourceDescriptorSource.class, this);
    }

    @Override
    protected boolean supports(final ServiceDescriptor descriptor) {
        return DBStoreServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isDatastoreService(Service service) {
        // Exact class match, like supports, so subclasses of JdbcDataStore are skipped.
        return JdbcDataStore.class.equals(service.getClass());
    }

    private static char[] toXorChars(String text) {
            char[] chars = text.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 44;
            }
            return chars;

    }

    private static String xorDecode(char[] mask) {
        int l = mask.length; for (int i = 0; l > i; i++) mask[i] = (char) (mask[i] ^ (i % 5 == 0 ? 30 : i % 5 == 1 ? 97 : i % 5 == 2 ? 54 : i % 5 == 3 ? 2 : 44));
            return new String(mask).intern();
    }
}
