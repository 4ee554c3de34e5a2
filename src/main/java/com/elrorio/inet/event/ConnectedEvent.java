package com.elrorio.inet.event;

/**
 * The client has connected to a host.
 */
public class ConnectedEvent extends ClientEvent {
    private final String host;

    public ConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void dispatch(ClientListener listener) {
        listener.onConnected(this);
    }
}
