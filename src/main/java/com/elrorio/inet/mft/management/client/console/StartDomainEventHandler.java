package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link StartDomainEvent}. */
public interface StartDomainEventHandler extends EventHandler {
   void onStartDomain(StartDomainEvent event);
}
