package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetRestrictionServicesMsg}. */
public interface SetRestrictionServicesMsg$Handler extends EventHandler {
    void handle(SetRestrictionServicesMsg msg);
}
