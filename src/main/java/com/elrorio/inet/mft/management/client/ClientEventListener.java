package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ClientDataEvent}. */
public interface ClientEventListener extends EventHandler {

    void handle(ClientDataEvent event);
}
