package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link KickUserMsg}. */
public interface KickUserMsg$Handler extends EventHandler {
    void handle(KickUserMsg msg);
}
