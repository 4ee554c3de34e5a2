package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ServiceCreationFailure;
import com.elrorio.inet.mft.management.server.PermissionFailure;
import com.elrorio.inet.mft.management.server.DescribeServiceEvent;
import com.elrorio.inet.mft.management.server.CreateServiceEvent;
import com.elrorio.inet.mft.management.server.RegistryEvent;
import com.elrorio.inet.mft.management.server.ServiceClassesEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.ServiceEventHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DBAuthenticationServiceFactory extends AbstractServiceFactory implements ServiceEventHandler {

    private static final char[] xorChars = new char[]{80, 99, 58, 1, 97};

    private static final String logMessage = decodeString(toXorChars("")); //$NON-NLS-1$

    public DBAuthenticationServiceFactory(EventContext context, String resourceName, DataFileFactory dataFileFactory) {
        super(context, resourceName, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(CreateServiceEvent createServiceEvent) {
        if (!supports(createServiceEvent.getDescriptor())) {
            return;
        }
        try {
            requestPermission(createServiceEvent,
                    DBAuthenticationService.class);
            DBAuthenticationServiceDescriptor descriptor =
                    (DBAuthenticationServiceDescriptor) createServiceEvent.getDescriptor();

            DBAuthenticationService dbAuthenticationService =
                    new DBAuthenticationService(
                            createServiceEvent.getOwner(),
                            descriptor.getUrl(),
                            descriptor.getUsername(),
                            descriptor.getPassword(),
                            descriptor.getSql(),
                            descriptor.getStatementType(),
                            descriptor.getAccountTemplate(),
                            descriptor.getHasher()
                    );
            createServiceEvent.setService(dbAuthenticationService);
        } catch (PermissionException e) {
            createServiceEvent.setFailure(new PermissionFailure());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, logMessage, throwable);
            createServiceEvent.setFailure(new ServiceCreationFailure(throwable));
        }
    }

    public synchronized void handle(DescribeServiceEvent describeServiceEvent) {
        if (!supports(describeServiceEvent.getService())) {
            return;
        }
        DBAuthenticationService dbAuthenticationService = (DBAuthenticationService) describeServiceEvent.getService();
        describeServiceEvent
                .setDescriptor(new DBAuthenticationServiceDescriptor(
                        dbAuthenticationService.getUri(),
                        dbAuthenticationService.getUsername(),
                        dbAuthenticationService.getPassword(),
                        dbAuthenticationService.getSqlPattern(),
                        dbAuthenticationService.getTemplate(),
                        dbAuthenticationService.getHasher() != null ?
                                dbAuthenticationService.getHasher().getClass().getName() : null,
                        dbAuthenticationService.getStatementType()
                ));
    }

    public synchronized void handle(RegistryEvent registryEvent) {
        registerTypes(registryEvent,
                DBAuthenticationServiceDescriptor.class,
                DBAuthenticationService.class);
    }

    public synchronized void handle(ServiceClassesEvent describeService) {
        describeService.addClass(DBAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ServiceClassesEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return DBAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean supports(Service service) {
        return DBAuthenticationService.class.equals(service.getClass());
    }

    private static char[] toXorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 97;
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] result = data;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = (char) (result[i] ^ xorChars[i % 5]);
        }
        return new String(result).intern();
    }
}
