package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link HandlerListEvent}. */
public interface HandlerListEventHandler extends EventHandler {
   void onHandlerList(HandlerListEvent event);
}
