package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteGroupMsg}. */
public interface DeleteGroupMsg$Handler extends EventHandler {
    void handle(DeleteGroupMsg msg);
}
