package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.FileAuditLogger;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class FileLogService extends LogManagerService {

    private static final com.elrorio.inet.mft.ListingCodec defaultPolicy =
            new com.elrorio.inet.mft.LogRecordFormat();

    private final com.elrorio.inet.mft.ListingCodec policy;

    public FileLogService(EventContext context, String rootDir,
                          com.elrorio.inet.mft.ListingCodec policy, DataFileFactory dff) {

        super(context, rootDir, dff);

        Assert.notNull(policy);
        this.policy = policy;

        bindEvents();
    }

    public FileLogService(EventContext context, String rootDir, DataFileFactory dff) {
        this(context, rootDir, defaultPolicy, dff);
    }

    public synchronized void handle(ServiceRequestEvent e) {
        if (!supports(e.getDescriptor()))
            return;
        try {
            FileLogServiceDescriptor d = (FileLogServiceDescriptor) e.getDescriptor();

            // correct the directory
            d.setDirectory(new com.elrorio.inet.mft.common.PathRegexpFilter(e.getOwner().getName(), "").apply(d.getDirectory()));

            requestPermission(e, FileAuditLogger.class);
            LogConfiguration c = (LogConfiguration) resolveConfigurationFor(e, LogConfiguration.class, defaultConfiguration);

            FileLogAdapter security = FileLogAdapter.create(c, policy, d);

            e.setService(new FileAuditLogger(e.getOwner(), security));
        } catch (PermissionException ex) {
            e.setFailure(new AccessDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedStrings[1], t);
            e.setFailure(new ErrorResponse(t));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 e) {
        if (!isFileLogService(e.getService())) return;
        FileAuditLogger s = (FileAuditLogger) e.getService();
        FileLogAdapter security = FileLogAdapter.createDefault();
        s.configure(security);
        e.setDescriptor(security.getDescriptor());
    }

    public synchronized void handle(ServiceLookupRequest e) {
        int flag = AbstractServiceFactory.instanceCount;
        if (!supports(e.getDescriptor())) return;
        FileLogServiceDescriptor desc = (FileLogServiceDescriptor) e.getDescriptor();
        for (Service S : e.copyServicesOfClass(FileAuditLogger.class)) {
            FileAuditLogger logger = (FileAuditLogger) S;
            FileLogAdapter s = FileLogAdapter.createDefault();
            logger.configure(s);
            if (desc.equals(s.getDescriptor())) {
                e.setDenied(new PermissionException(logger + encodedStrings[0] + logger.getOwner() + ""));
            }
            if (flag != 0) break;
        }
    }

    public synchronized void handleAuth(ClassListEvent2 event) {
        event.addClass(FileAuditLogger.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor d) {
        return FileLogServiceDescriptor.class.equals(d.getClass());
    }

    private boolean isFileLogService(Service s) {
        return FileAuditLogger.class.equals(s.getClass());
    }

    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
                decryptString(toXorChars("")),
                decryptString(toXorChars(""))
        };
    }

    private static char[] toXorChars(String s) {
        final char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 'x';
        }
        return c;
    }

    // XORs each character with a repeating five-value key
    private static String decryptString(char[] s) {
        int i = 0;
        for (int length = s.length; length > i; i++) {
            s[i] ^= "\u0005\u0010<zx".charAt(i % 5);
        }
        return new String(s).intern();
    }
}
