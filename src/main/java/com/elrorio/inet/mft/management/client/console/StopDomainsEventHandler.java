package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link StopDomainsEvent}. */
public interface StopDomainsEventHandler extends EventHandler {
   void onStopDomains(StopDomainsEvent event);
}
