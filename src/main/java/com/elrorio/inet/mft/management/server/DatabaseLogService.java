/*
 * Creates, describes and looks up database-backed audit loggers in response to service events,
 * building on the shared log service base. A ServiceRequestEvent carrying a DBLogServiceDescriptor
 * yields a DatabaseAuditLogger over a PooledDatabase opened with the descriptor's URL,
 * credentials, pool size and idle TTL. A ServiceDescriptorEvent2 turns such a logger back into a
 * descriptor taken from its data source. A ServiceLookupRequest whose descriptor matches an
 * existing logger is marked denied. All handlers synchronize on the instance, and the constructor
 * calls bindEvents only after singleThreaded is set.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;
import com.elrorio.util.task.SameThreadExecutor;
import com.elrorio.util.task.SingleThreadedExecutor;
import com.elrorio.util.task.TaskExecutor;

import java.util.logging.Level;

public class DatabaseLogService extends LogManagerService {

    /**
     * Fixed at construction and read for each new logger: true gives it a SingleThreadedExecutor,
     * false gives it a SameThreadExecutor.
     */
    private final boolean singleThreaded;

    /**
     * Built at class load by decryptString over toXorChars. Index 0 is the warning logged when
     * creating a logger fails. Index 1 is placed between the logger and its owner in the lookup
     * denial message.
     */
    private static final String[] logMessages = {
            decryptString(
                    toXorChars(
                            ""
                    )
            ),
            decryptString(
                    toXorChars(
                            ""
                    )
            ),
    };

    public DatabaseLogService(EventContext context, String name, DataFileFactory factory, boolean singleThreaded) {
        super(context, name, factory);
        this.singleThreaded = singleThreaded;
        bindEvents();
    }

    /**
     * Ignores descriptors of any other exact class. Permission for DatabaseAuditLogger is
     * requested before any pool is built, so a refusal ends in AccessDeniedResponse with nothing
     * opened. Any other throwable, including one from the PooledDatabase constructor or a cast, is
     * logged at WARNING and returned as an ErrorResponse instead of propagating.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }

        try {
            requestPermission(event, com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger.class);
            DBLogServiceDescriptor d = (DBLogServiceDescriptor) event.getDescriptor();
            // defaultConfiguration (verbose off) is passed as the fallback, and the resolved
            // verbose flag goes to the logger.
            LogConfiguration configuration = (LogConfiguration) resolveConfigurationFor(event, LogConfiguration.class, defaultConfiguration);

            PooledDatabase pooledDatabase = new PooledDatabase(d.getUrl(), d.getUsername(), d.getPassword(), d.getPoolSize(), d.getIdleConnectionTTL());
            TaskExecutor executor;
            if (singleThreaded) {
                executor = new SingleThreadedExecutor(true);
            } else {
                executor = new SameThreadExecutor();
            }
            event.setService(new com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger(event.getOwner(), pooledDatabase, configuration.getVerbose(), executor));
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessages[0], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * Only loggers whose class is exactly DatabaseAuditLogger are described, because
     * isAuditService compares classes with equals. The cast to PooledDatabase relies on the data
     * source type that handle(ServiceRequestEvent) gives each logger.
     */
    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!isAuditService(event.getService())) {
            return;
        }

        com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger service = (com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger) event.getService();
        PooledDatabase dataSource = (PooledDatabase) service.getDataSource();

        event.setDescriptor(new DBLogServiceDescriptor(dataSource.getUrl(), dataSource.getUsername(), dataSource.getPassword(), dataSource.getPoolSize(), dataSource.getIdleConnectionTTL()));
    }

    /**
     * Rebuilds a descriptor from each existing DatabaseAuditLogger's pool and compares it with the
     * requested one using DBLogServiceDescriptor.equals. On a match the request is marked denied
     * with a PermissionException naming the logger and its owner.
     */
    public synchronized void handle(ServiceLookupRequest request) {
        int flag = instanceCount;
        if (!supports(request.getDescriptor())) {
            return;
        }

        DBLogServiceDescriptor requestDescriptor = (DBLogServiceDescriptor) request.getDescriptor();
        for (Service candidate : request.copyServicesOfClass(com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger.class)) {

            com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger auditLogger = (com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger) candidate;
            PooledDatabase dataSource = (PooledDatabase) auditLogger.getDataSource();

            if (requestDescriptor.equals(new DBLogServiceDescriptor(dataSource.getUrl(), dataSource.getUsername(), dataSource.getPassword(), dataSource.getPoolSize(), dataSource.getIdleConnectionTTL()))) {
                request.setDenied(new PermissionException(auditLogger + logMessages[1] + auditLogger.getOwner() + ""));
            }
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Adds the DatabaseAuditLogger class to a ClassListEvent2, which LogManagerService.bindEvents
     * binds to this service.
     */
    public synchronized void handleAuth(ClassListEvent2 event) {
        event.addClass(com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger.class);
    }

    /**
     * Requires an exact class match, so a subclass of DBLogServiceDescriptor is not supported.
     */
    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return DBLogServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isAuditService(Service service) {
        return com.elrorio.inet.mft.audit.logging.DatabaseAuditLogger.class.equals(service.getClass());
    }


    /**
     * Converts the literal to a char array. Only a one-character input also has that character
     * XORed with 36 before decryptString runs.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 36;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, so characters 0 and 5
     * share a key, then returns the interned string.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            final int c;
            switch (i % 5) {
                case 0:
                    c = 31;
                    break;
                case 1:
                    c = 32;
                    break;
                case 2:
                    c = 67;
                    break;
                case 3:
                    c = 75;
                    break;
                default:
                    c = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }

}
