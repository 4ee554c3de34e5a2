package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link ErrorMsg}. */
public interface ErrorMsg$Handler extends EventHandler {
    void handle(ErrorMsg msg);
}
