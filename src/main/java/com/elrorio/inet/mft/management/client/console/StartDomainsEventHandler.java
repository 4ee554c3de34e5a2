package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link StartDomainsEvent}. */
public interface StartDomainsEventHandler extends EventHandler {
   void onStartDomains(StartDomainsEvent event);
}
