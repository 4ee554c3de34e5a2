/*
 * Permission request dispatched to ConnectionEventHandler instances through handleConnection.
 * checkPermission first runs the handler iteration, then assertNotDenied, whose
 * PermissionException propagates to the caller. On success the same request is returned so calls
 * can be chained.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ServicePermissionRequest extends PermissionRequest {

    public ServicePermissionRequest(EventContext context) {
        super(context);
    }

    public ServicePermissionRequest checkPermission() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEventHandler) eventHandler).handleConnection(this);
    }
}
