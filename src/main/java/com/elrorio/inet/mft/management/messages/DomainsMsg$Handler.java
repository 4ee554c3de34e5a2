package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DomainsMsg}. */
public interface DomainsMsg$Handler extends EventHandler {
    void handle(DomainsMsg msg);
}
