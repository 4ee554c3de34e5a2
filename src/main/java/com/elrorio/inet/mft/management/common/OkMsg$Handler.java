package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link OkMsg}. */
public interface OkMsg$Handler extends EventHandler {
    void handle(OkMsg msg);
}
