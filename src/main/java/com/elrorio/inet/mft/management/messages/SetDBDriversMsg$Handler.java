package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetDBDriversMsg}. */
public interface SetDBDriversMsg$Handler extends EventHandler {
    void handle(SetDBDriversMsg msg);
}
