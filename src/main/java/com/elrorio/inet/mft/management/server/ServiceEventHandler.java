/*
 * Handler contract through which each EmailConfigurationEvent is delivered.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {

    void onServiceEvent(EmailConfigurationEvent emailConfigurationEvent);
}
