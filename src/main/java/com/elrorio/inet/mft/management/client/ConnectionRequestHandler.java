package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ConnectionRequestEvent}. */
public interface ConnectionRequestHandler extends EventHandler {

    void handleConnectionRequest(ConnectionRequestEvent event);
}
