package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link StringParamEvent}. */
public interface StringParamEventHandler extends EventHandler {
   void onStringParam(StringParamEvent event);
}
