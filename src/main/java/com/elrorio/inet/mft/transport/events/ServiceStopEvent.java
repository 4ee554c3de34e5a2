package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A service of the domain stopped. */
public class ServiceStopEvent extends AbstractDomainEvent {

    private final String service;
    private final String serverIP;
    private final int serverPort;

    public ServiceStopEvent(EventContext context, String service, String serverIP, int serverPort) {
        super(context);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    public String getService() {
        return service;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ServiceStopEvent event);
    }
}
