package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

/**
 * The admin client's session: the domains it shows, each as a {@link ClientNodeSet}.
 */
public interface ClientSession {

    ClientNodeSet[] getDomains();

    ClientNodeSet addDomain(DomainDescriptor domainDescriptor) throws Throwable;

    void removeDomain(String name);

    boolean containsDomain(String name);
}
