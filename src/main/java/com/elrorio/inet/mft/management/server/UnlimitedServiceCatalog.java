/*
 * ServiceTypeProvider with the same 36 descriptor classes and 2 service classes as ServiceCatalog,
 * held in static lists that the membership checks search. Its three ValidityWindow getters pass
 * 2147483647, which is Integer.MAX_VALUE, and 0, where ServiceCatalog passes 2 or 1.
 * isAppletKeyRestricted returns false. Every other boolean returns true, and no answer depends on
 * instance state.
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
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.subsystems.quota.AccountQuotaService;
import com.elrorio.inet.mft.subsystems.searching.SearchingService;
import com.elrorio.util.CollectionTools;

import java.util.List;

public class UnlimitedServiceCatalog implements ServiceTypeProvider {

    /**
     * The entries are kept in the same order as ServiceCatalog's list, so both providers return
     * arrays in matching order. Class equality means a subclass of a listed descriptor is not
     * allowed.
     */
    private static final List<Class<?extends ServiceDescriptor>> descriptorClasses = CollectionTools.list(new Class[]{
            StatisticsServiceDescriptor.class,
            FtpServiceDescriptor.class,
            SftpServiceDescriptor.class,
            HttpServiceDescriptor.class,
            WebDavServiceDescriptor.class,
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
            AccountTemplateServiceDescriptor.class
    });

    /**
     * The two request classes accepted by isRequestClassAllowed, matched by exact class.
     */
    private static final List<Class> serviceClasses = CollectionTools.list(new Class[]{
            AccountQuotaService.class,
            SearchingService.class
    });

    @Override
    public ValidityWindow getLifecycleRequestChecker() {
        // A new ValidityWindow is built on every call, with Integer.MAX_VALUE and 0.
        return new ValidityWindow(2147483647L, 0L);
    }

    @Override
    public ValidityWindow getConnectionLimitChecker() {
        // The same arguments as the lifecycle window, where ServiceCatalog uses 1.
        return new ValidityWindow(2147483647L, 0L);
    }

    @Override
    public ValidityWindow getSslChecker() {
        // Again Integer.MAX_VALUE and 0; all three windows here are built alike.
        return new ValidityWindow(2147483647L, 0L);
    }

    @Override
    public Class[] getAllowedDescriptorClasses() {
        // The array is sized to the list, so toArray fills and returns this fresh array, and
        // changes to it leave the static list as it is.
        return descriptorClasses.toArray(new Class[descriptorClasses.size()]);
    }

    @Override
    public boolean isServicePermitted() {
        // Constant true.
        return true;
    }

    @Override
    public boolean getLicenseOptions() {
        // Constant true.
        return true;
    }

    @Override
    public boolean isUiSelectionAllowed() {
        // Constant true.
        return true;
    }

    @Override
    public boolean isEmailFileAllowed() {
        // Constant true.
        return true;
    }

    @Override
    public boolean isAppletKeyRestricted() {
        // False here, against true in ServiceCatalog; the only boolean answer that differs between
        // the two.
        return false;
    }

    @Override
    public boolean isDescriptorAllowed(Class descriptorClass) {
        // Exact Class match against the list: MaxSessionUploadsServiceDescriptor.class gives true,
        // and an unlisted class such as ServiceDescriptor.class gives false.
        return descriptorClasses.contains(descriptorClass);
    }

    @Override
    public boolean isRequestClassAllowed(Class serviceClass) {
        // True only for AccountQuotaService.class and SearchingService.class.
        return serviceClasses.contains(serviceClass);
    }

    @Override
    public boolean isEmptyRequestAllowed() {
        // Constant true.
        return true;
    }
}
