package com.elrorio.inet.mft.transport;

import com.elrorio.inet.ProtocolHandler;
import com.elrorio.util.event.EventContext;

/**
 * Extended version of {@link ServiceDefinition} that provides minPort and maxPort for port ranges
 */
public interface ExtendedServiceDefinition {

    public String getHost();

    public int getPort();

    public String getLabel();

    public ProtocolHandler createHandler(EventContext context);

    public Integer getMinPort();

    public Integer getMaxPort();
}
