/*
 * Callback contract for handlers that receive ServicePermissionRequest events through
 * handleConnection.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler extends EventHandler {

    public void handleConnection(ServicePermissionRequest event) ;

}
