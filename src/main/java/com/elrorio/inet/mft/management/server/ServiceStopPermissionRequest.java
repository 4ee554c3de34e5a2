/*
 * Permission request dispatched to LifecycleHandler instances through onLifecycle. checkPermission
 * runs the handlers before assertNotDenied, so the check sees whatever they recorded. A
 * PermissionException propagates to the caller; otherwise the request itself is returned for
 * chaining.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ServiceStopPermissionRequest extends PermissionRequest {

    public ServiceStopPermissionRequest(EventContext context) {
        super(context);
    }

    public ServiceStopPermissionRequest checkPermission() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((LifecycleHandler) eventHandler).onLifecycle(this);
    }
}
