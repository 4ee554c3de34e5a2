/*
 * Handler contract for ServicePermissionRequest, the event AddServiceAction fires before adding a
 * descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler6 extends EventHandler {

	void handleEvent(ServicePermissionRequest event);
}
