/*
 * Callback contract for handlers that receive ServiceDescriptorEvent5 through the event framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorEvent5Handler extends EventHandler {

    void handle(ServiceDescriptorEvent5 event);

}
