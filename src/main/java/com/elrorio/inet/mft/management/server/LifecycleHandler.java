/*
 * Receives the stop-permission request raised while a service is being shut down.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LifecycleHandler extends EventHandler
{

    void onLifecycle(ServiceStopPermissionRequest serviceStopPermissionRequest);

}
