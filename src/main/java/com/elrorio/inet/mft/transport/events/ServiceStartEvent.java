package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A service of the domain started listening, or failed to. */
public class ServiceStartEvent extends AbstractDomainEvent {

    private final String service;
    private final String serverIP;
    private final int serverPort;
    private final boolean success;

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort, boolean success) {
        super(context);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.success = success;
    }

    public String getService() {
        return service;
    }

    /** The address listened on, or null for a service without its own socket. */
    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ServiceStartEvent event);
    }
}
