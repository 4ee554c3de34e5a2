/*
 * Event-handler contract that receives ServiceDescriptorsEvent2 through handleDescriptorEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorsEventHandler
	extends EventHandler {

	void handleDescriptorEvent(ServiceDescriptorsEvent2 event);
}
