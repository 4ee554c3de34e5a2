package com.elrorio.inet.mft.management.common;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link ManagerMsgUnknown}. */
public interface ManagerMsgUnknown$Handler extends EventHandler {
    void handle(ManagerMsgUnknown msg);
}
