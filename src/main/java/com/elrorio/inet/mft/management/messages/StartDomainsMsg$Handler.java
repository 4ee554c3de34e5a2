package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StartDomainsMsg}. */
public interface StartDomainsMsg$Handler extends EventHandler {
    void handle(StartDomainsMsg msg);
}
