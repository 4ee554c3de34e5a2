package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetDomainParametersMsg}. */
public interface SetDomainParametersMsg$Handler extends EventHandler {
    void handle(SetDomainParametersMsg msg);
}
