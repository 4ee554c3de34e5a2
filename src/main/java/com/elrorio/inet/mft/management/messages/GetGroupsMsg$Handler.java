package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetGroupsMsg}. */
public interface GetGroupsMsg$Handler extends EventHandler {
    void handle(GetGroupsMsg msg);
}
