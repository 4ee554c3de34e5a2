package com.elrorio.inet.mft.management.server;

/**
 * What a licence type permits: the limits (domains, client connections, secure connections) and the
 * service descriptors, services and features it allows. {@link LicenseService} picks one by the
 * licence's e-mail and checks each request against it.
 */
public interface ServiceTypeProvider {

    /** Limit of running domains. */
    ValidityWindow getLifecycleRequestChecker();

    /** Limit of the client connections a service may be configured for. */
    ValidityWindow getConnectionLimitChecker();

    /** Limit of secure connections. */
    ValidityWindow getSslChecker();

    Class[] getAllowedDescriptorClasses();

    /** Whether client keys may be managed. */
    boolean isServicePermitted();

    /** Whether account quotas may be used. */
    boolean getLicenseOptions();

    boolean isUiSelectionAllowed();

    boolean isEmailFileAllowed();

    /** Whether the web applet's licence key is withheld. */
    boolean isAppletKeyRestricted();

    boolean isDescriptorAllowed(Class descriptorClass);

    /** Whether a licensed service class (account quota, searching) may run. */
    boolean isRequestClassAllowed(Class serviceClass);

    boolean isEmptyRequestAllowed();
}
