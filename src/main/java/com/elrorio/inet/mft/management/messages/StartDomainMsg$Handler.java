package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StartDomainMsg}. */
public interface StartDomainMsg$Handler extends EventHandler {
    void handle(StartDomainMsg msg);
}
