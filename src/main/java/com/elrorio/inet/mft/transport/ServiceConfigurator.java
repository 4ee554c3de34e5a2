package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ftpsession.FtpSessionHandler;

/**
 * Provides a place to specify configuration information for an implementation of {@link ServiceDefinition}
 */
public interface ServiceConfigurator {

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
     * Defines the handler for this service
     */
    public void setHandler(FtpSessionHandler handler);
}
