package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ProtocolHandler;

/**
 * Provides a place to specify configuration information for an implementation of {@link ExtendedServiceDefinition}
 */
public interface ExtendedServiceConfigurator {

    /**
     * Defines the host for this service
     */
    public void setHost(String host);

    /**
     * Defines the port for this service
     */
    public void setPort(int port);

    /**
     * Defines the label for this service
     */
    public void setLabel(String label);

    /**
     * Defines the settings for this service
     */
    public void setSettings(ProtocolHandler settings);
}
