package com.elrorio.inet.mft.management.descriptors;

/**
 * The settings of one service of a domain, as the server stores them and the admin clients edit them.
 */
public interface ServiceDescriptor {
}
