package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteResourceMsg}. */
public interface DeleteResourceMsg$Handler extends EventHandler {
    void handle(DeleteResourceMsg msg);
}
