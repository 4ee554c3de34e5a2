package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetPasswordServiceMsg}. */
public interface SetPasswordServiceMsg$Handler extends EventHandler {
    void handle(SetPasswordServiceMsg msg);
}
