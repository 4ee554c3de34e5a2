/*
 * Handler contract through which each HandlerClassesEvent is delivered to its implementors.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagementEventHandler extends EventHandler {

    void handle(HandlerClassesEvent event);
}
