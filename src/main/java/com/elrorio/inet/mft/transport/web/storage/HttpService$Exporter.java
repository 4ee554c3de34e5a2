package com.elrorio.inet.mft.transport.web.storage;

/**
 * Receives the settings of an {@link HttpService} that the administrator may change.
 */
public interface HttpService$Exporter {

    void setHttpAllowed(boolean isAllowed);

    void setHttpsAllowed(boolean isAllowed);
}
