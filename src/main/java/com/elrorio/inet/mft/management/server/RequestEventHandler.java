/*
 * Callback interface whose single method receives ResourceDescriptorSource requests from the event
 * framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler extends EventHandler {
	public void handleRequest(ResourceDescriptorSource request);

}
