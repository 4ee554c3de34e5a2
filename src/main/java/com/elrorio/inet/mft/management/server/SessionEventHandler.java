/*
 * Callback contract for handlers that receive LicenseEvent events through handleSession.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {

    void handleSession(LicenseEvent licenseEvent);

}
