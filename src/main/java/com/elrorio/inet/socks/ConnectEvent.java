package com.elrorio.inet.socks;

import java.util.EventObject;

/**
 * Tells a {@link SocksListener} that the client has connected to a host.
 */
public class ConnectEvent extends EventObject {
    private final String host;
    private final int port;

    public ConnectEvent(Object source, String host, int port) {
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
