/*
 * Answers ServiceTypeProvider queries with fixed values: which ServiceDescriptor classes may be
 * used, three ValidityWindow checkers and a set of boolean feature switches. The descriptor list
 * is built once in the static initializer and shared by every instance.
 * getAllowedDescriptorClasses and isDescriptorAllowed both read that list. isRequestClassAllowed
 * instead tests membership in the separate excludedClasses list.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxFileUploadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class ServiceDescriptorRegistry implements ServiceTypeProvider {

    //
    // static fields
    //

    private static final List<Class<? extends ServiceDescriptor>> serviceClasses;
    /**
     * Created empty when the class loads; isRequestClassAllowed returns true only for classes in
     * this list.
     */
    private static final List<Class> excludedClasses = CollectionTools.newLinkedList();

    public ValidityWindow getLifecycleRequestChecker() {
        // Returns a new ValidityWindow on each call, built from the longs 2 and 0, so callers
        // never share an instance.
        return new ValidityWindow(2L, 0L);
    }

    public ValidityWindow getConnectionLimitChecker() {
        // Built the same way from 1 and 0; getSslChecker below uses identical arguments.
        return new ValidityWindow(1L, 0L);
    }

    public ValidityWindow getSslChecker() {
        return new ValidityWindow(1L, 0L);
    }

    public Class[] getAllowedDescriptorClasses() {
        // Copies the list into a new Class array, so callers cannot change the registry through
        // the result; the order matches the static initializer.
        return serviceClasses.toArray(new Class[serviceClasses.size()]);
    }

    public boolean isServicePermitted() {
        // Constant true for any caller, with no per-service check.
        return true;
    }

    /**
     * Constant true regardless of input or state.
     */
    public boolean getLicenseOptions() {
        return true;
    }

    public boolean isUiSelectionAllowed() {
        // Constant false, like isEmailFileAllowed and isEmptyRequestAllowed.
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    public boolean isAppletKeyRestricted() {
        // Constant true.
        return true;
    }

    public boolean isDescriptorAllowed(Class serviceClass) {
        // Exact Class membership: a subclass of a listed descriptor is allowed only if it is
        // listed itself. The lookup is a linear scan of the list.
        return serviceClasses.contains(serviceClass);
    }

    public boolean isRequestClassAllowed(Class serviceClass) {
        // Tests excludedClasses, not serviceClasses, so the answer depends only on what that list
        // holds.
        return excludedClasses.contains(serviceClass);
    }

    public boolean isEmptyRequestAllowed() {
        return false;
    }

    static {
        // Runs once at class initialization, before any instance method can read serviceClasses.
        // Adding a descriptor type here makes both getAllowedDescriptorClasses and
        // isDescriptorAllowed accept it. The list also takes descriptor types from the syslog,
        // NTLM and PAM subsystem packages.
        serviceClasses = CollectionTools.list(new Class[]{StatisticsServiceDescriptor.class,
                              FtpServiceDescriptor.class,
                              SftpServiceDescriptor.class,
                              HttpServiceDescriptor.class,
                              FileLogServiceDescriptor.class,
                              DBLogServiceDescriptor.class,
                              SyslogServiceDescriptor.class,
                              FileStoreServiceDescriptor.class,
                              DBStoreServiceDescriptor.class,
                              AccountAuthenticationServiceDescriptor.class,
                              DBAccessAuthenticationServiceDescriptor.class,
                              DBAuthenticationServiceDescriptor.class,
                              LDAPAccessAuthenticationServiceDescriptor.class,
                              LDAPAuthenticationServiceDescriptor.class,
                              CustomAuthenticationServiceDescriptor.class,
                              PamAuthenticationServiceDescriptor.class,
                              NtlmServiceDescriptor.class,
                              ReportServiceDescriptor.class,
                              IPAccessServiceDescriptor.class,
                              IPAuthorizationServiceDescriptor.class,
                              AccountAuthorizationServiceDescriptor.class,
                              MaxConcurrentConnectionsServiceDescriptor.class,
                              MaxFileDownloadSizeServiceDescriptor.class,
                              MaxFileUploadSizeServiceDescriptor.class,
                              MaxIPConnectionsServiceDescriptor.class,
                              MaxSessionDownloadsServiceDescriptor.class,
                              MaxSessionUploadsServiceDescriptor.class,
                              MaxUploadsServiceDescriptor.class,
                              MaxDownloadsServiceDescriptor.class,
                              MaxTransfersServiceDescriptor.class,
                              EventServiceDescriptor.class,
                              DirectoryMonitorServiceDescriptor.class,
                              ResourceServiceDescriptor.class,
                              PasswordServiceDescriptor.class,
                              AccountTemplateServiceDescriptor.class});
    }
}
