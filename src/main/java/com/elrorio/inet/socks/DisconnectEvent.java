package com.elrorio.inet.socks;

import java.util.EventObject;

/**
 * Tells a {@link SocksListener} that the client has disconnected from a host.
 */
public class DisconnectEvent extends EventObject {
    private final String host;
    private final int port;

    public DisconnectEvent(Object source, String host, int port) {
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
