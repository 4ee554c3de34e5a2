package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetTransportServicesMsg}. */
public interface SetTransportServicesMsg$Handler extends EventHandler {
    void handle(SetTransportServicesMsg msg);
}
