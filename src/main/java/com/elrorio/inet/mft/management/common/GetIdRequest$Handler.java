package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetIdRequest}. */
public interface GetIdRequest$Handler extends EventHandler {
    void handle(GetIdRequest msg);
}
