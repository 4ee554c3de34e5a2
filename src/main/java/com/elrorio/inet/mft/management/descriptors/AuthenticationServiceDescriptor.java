package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes a service that authenticates the accounts of a domain.
 */
public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
