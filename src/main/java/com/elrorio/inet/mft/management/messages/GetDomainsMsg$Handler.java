package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetDomainsMsg}. */
public interface GetDomainsMsg$Handler extends EventHandler {
    void handle(GetDomainsMsg msg);
}
