/*
 * Callback interface through which the event framework delivers ConfigurationEvent2 to its
 * handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ProcessEventHandler extends EventHandler {
	public void handle(ConfigurationEvent2 request);

}
