/*
 * Event handler contract with one callback for ServiceLookupRequest events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler4 extends EventHandler {

	public void handle(ServiceLookupRequest event);

}
