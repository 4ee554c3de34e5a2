package com.elrorio.inet.mft.management.descriptors;

/**
 * The configuration that goes with a service descriptor (transport and log services).
 */
public interface Configuration {
}
