/*
 * Callback contract for handlers that receive ServiceDescriptorEvent3 through the event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorEvent3Handler extends EventHandler {

    void handle(ServiceDescriptorEvent3 event);

}
