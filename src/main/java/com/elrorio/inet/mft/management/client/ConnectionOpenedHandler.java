package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ConnectionOpenedEvent}. */
public interface ConnectionOpenedHandler extends EventHandler {

    void handleConnectionOpened(ConnectionOpenedEvent event);
}
