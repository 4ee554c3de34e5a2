package com.elrorio.inet.event;

/**
 * The client has disconnected from a host.
 */
public class DisconnectedEvent extends ClientEvent {
    private final String host;

    public DisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void dispatch(ClientListener listener) {
        listener.onDisconnected(this);
    }
}
