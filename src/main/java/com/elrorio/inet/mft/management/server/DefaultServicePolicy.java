/*
 * Fixed ServiceTypeProvider policy. A constant list of six descriptor classes backs both the
 * allowed-class array and the membership check, and every flag method returns a constant. Each
 * checker method returns a new ValidityWindow: its first value applies while the window has not
 * expired, and its second value, 0 here, applies once ValidityWindow's expiry test fires.
 */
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

    /**
     * Built once and shared by all instances; this order is the order of the array returned by
     * getAllowedDescriptorClasses.
     */
    private static final List<Class<? extends ServiceDescriptor>> descriptorTypes = CollectionTools.list(
            StatisticsServiceDescriptor.class,
            FtpServiceDescriptor.class,
            FileLogServiceDescriptor.class,
            FileStoreServiceDescriptor.class,
            AccountAuthenticationServiceDescriptor.class,
            AccountTemplateServiceDescriptor.class);

    public ValidityWindow getLifecycleRequestChecker() {
        // valueFor gives 25 while the window has not expired and 0 once it has.
        return new ValidityWindow(25, 0);
    }

    public ValidityWindow getConnectionLimitChecker() {
        return new ValidityWindow(1, 0);
    }

    public ValidityWindow getSslChecker() {
        return new ValidityWindow(25, 0);
    }

    /**
     * Returns a new array on each call, so a caller that changes it leaves the list untouched.
     */
    public Class[] getAllowedDescriptorClasses() {
        return descriptorTypes.toArray(new Class[descriptorTypes.size()]);
    }

    public boolean isServicePermitted() {
        return false;
    }

    public boolean getLicenseOptions() {
        return false;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    public boolean isAppletKeyRestricted() {
        return true;
    }

    /**
     * Class.equals is identity, so only the exact listed classes match and a subclass of a listed
     * descriptor returns false.
     */
    public boolean isDescriptorAllowed(Class clzz) {
        return descriptorTypes.contains(clzz);
    }

    public boolean isRequestClassAllowed(Class clzz) {
        return false;
    }

    public boolean isEmptyRequestAllowed() {
        return false;
    }

}
