package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StopDomainMsg}. */
public interface StopDomainMsg$Handler extends EventHandler {
    void handle(StopDomainMsg msg);
}
