package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class DefaultServicePolicy implements ServiceTypeProvider {

    private static final List<Class<? extends ServiceDescriptor>> descriptorTypes = CollectionTools.list(
            StatisticsServiceDescriptor.class,
            FtpServiceDescriptor.class,
            FileLogServiceDescriptor.class,
            FileStoreServiceDescriptor.class,
            AccountAuthenticationServiceDescriptor.class,
            AccountTemplateServiceDescriptor.class);

    public ValidityWindow getDefaultThrottle() {
        return new ValidityWindow(25, 0);
    }

    public ValidityWindow getSlowThrottle() {
        return new ValidityWindow(1, 0);
    }

    public ValidityWindow getFastThrottle() {
        return new ValidityWindow(25, 0);
    }

    public Class[] getDescriptorClasses() {
        return descriptorTypes.toArray(new Class[descriptorTypes.size()]);
    }

    public boolean supportsRestart() {
        return false;
    }

    public boolean supportsReload() {
        return false;
    }

    public boolean requiresAuth() {
        return false;
    }

    public boolean isTracked() {
        return false;
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    public boolean isManaged(Class clzz) {
        return descriptorTypes.contains(clzz);
    }

    public boolean isExcluded(Class clzz) {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

}
