package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link MessageEvent}. */
public interface MessageEventHandler extends EventHandler {
   void onMessage(MessageEvent event);
}
