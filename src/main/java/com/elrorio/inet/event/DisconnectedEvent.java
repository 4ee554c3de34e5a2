package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * A mail client (POP, SMTP) has disconnected from a host.
 */
public class DisconnectedEvent extends EventObject {
    private final String host;

    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
