package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ftpsession.FtpSessionHandler;
import com.elrorio.util.event.EventContext;

/**
 * Complete configuration of a service, including properties and handler
 */
public interface ServiceDefinition {

    /**
     * Retrieves the host for the described service
     *
     * @return The host
     */
    public String getHost();

    /**
     * Retrieves the port for the described service
     *
     * @return The port
     */
    public int getPort();

    /**
     * Retrieves the label for the described service
     *
     * @return The label
     */
    public String getLabel();

    /**
     * Creates the handler to go with the described service
     *
     * @return The handler
     */
    public FtpSessionHandler createHandler(EventContext context);
}
