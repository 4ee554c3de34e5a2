package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link QuitMsg}. */
public interface QuitMsg$Handler extends EventHandler {
    void handle(QuitMsg msg);
}
