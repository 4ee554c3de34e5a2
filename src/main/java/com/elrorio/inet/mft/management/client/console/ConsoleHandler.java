package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

/** Handles the console's {@link ConsoleCommand}. */
public interface ConsoleHandler extends EventHandler {
   void onConsoleCommand(ConsoleCommand event);
}
