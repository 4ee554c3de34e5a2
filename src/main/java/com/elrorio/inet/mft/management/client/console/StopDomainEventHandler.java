package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link StopDomainEvent}. */
public interface StopDomainEventHandler extends EventHandler {
   void onStopDomain(StopDomainEvent event);
}
