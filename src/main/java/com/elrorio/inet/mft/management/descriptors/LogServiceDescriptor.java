package com.elrorio.inet.mft.management.descriptors;

/**
 * Describes a service that writes the log of a domain.
 */
public interface LogServiceDescriptor extends ServiceDescriptor {
}
