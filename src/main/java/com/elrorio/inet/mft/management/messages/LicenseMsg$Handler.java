package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link LicenseMsg}. */
public interface LicenseMsg$Handler extends EventHandler {
    void handle(LicenseMsg msg);
}
