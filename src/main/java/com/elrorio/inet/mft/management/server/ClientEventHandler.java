package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link KeystoreEvent}: the server's keys and certificates changed.
 */
public interface ClientEventHandler extends EventHandler {

    void handle(KeystoreEvent event);
}
