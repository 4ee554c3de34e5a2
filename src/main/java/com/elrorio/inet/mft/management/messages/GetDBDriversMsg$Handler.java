package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetDBDriversMsg}. */
public interface GetDBDriversMsg$Handler extends EventHandler {
    void handle(GetDBDriversMsg msg);
}
