package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link HelpEvent}. */
public interface HelpEventHandler extends EventHandler {
   void onHelp(HelpEvent event);
}
