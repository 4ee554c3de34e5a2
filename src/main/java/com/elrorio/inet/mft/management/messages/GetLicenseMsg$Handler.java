package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetLicenseMsg}. */
public interface GetLicenseMsg$Handler extends EventHandler {
    void handle(GetLicenseMsg msg);
}
