package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link QuitEvent}. */
public interface QuitEventHandler extends EventHandler {
   void onQuit(QuitEvent event);
}
