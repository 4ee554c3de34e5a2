package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * A mail client (POP, SMTP) has connected to a host.
 */
public class ConnectedEvent extends EventObject {
    private final String host;

    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
