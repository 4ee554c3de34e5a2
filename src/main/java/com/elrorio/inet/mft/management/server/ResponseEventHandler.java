/*
 * Receives service descriptor events and response events dispatched in the management server.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler extends EventHandler
{

    void onResponse(ServiceDescriptorEvent serviceDescriptorEvent);

    void handle(ResponseEvent event);

}
