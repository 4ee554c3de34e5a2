package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link InfoEvent}. */
public interface InfoEventHandler extends EventHandler {
   void onInfo(InfoEvent event);
}
