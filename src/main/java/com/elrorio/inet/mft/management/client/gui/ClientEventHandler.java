/*
 * Handler contract whose single method receives a ResourceListEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ClientEventHandler
	extends EventHandler {

	void handle(ResourceListEvent event);
}
