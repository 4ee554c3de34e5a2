/*
 * Event-handler contract that receives each ClassListEvent through its single handle method.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ClassListEventHandler extends EventHandler {
	void handle(ClassListEvent clientClassListEvent);
}
