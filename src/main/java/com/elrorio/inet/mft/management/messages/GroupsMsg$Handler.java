package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GroupsMsg}. */
public interface GroupsMsg$Handler extends EventHandler {
    void handle(GroupsMsg msg);
}
