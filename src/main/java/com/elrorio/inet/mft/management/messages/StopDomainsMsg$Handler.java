package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StopDomainsMsg}. */
public interface StopDomainsMsg$Handler extends EventHandler {
    void handle(StopDomainsMsg msg);
}
