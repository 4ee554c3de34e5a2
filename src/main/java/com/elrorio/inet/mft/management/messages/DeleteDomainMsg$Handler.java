package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteDomainMsg}. */
public interface DeleteDomainMsg$Handler extends EventHandler {
    void handle(DeleteDomainMsg msg);
}
