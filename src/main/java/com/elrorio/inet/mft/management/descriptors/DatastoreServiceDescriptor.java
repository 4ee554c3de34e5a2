package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes a service that stores the accounts of a domain.
 */
public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
