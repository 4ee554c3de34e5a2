/*
 * A request that a handler can veto. setDenied stores the exception and marks the event handled,
 * so being handled means being denied. assertNotDenied then rethrows that stored exception to the
 * caller.
 */
package com.elrorio.util.event;

import com.elrorio.util.Assert;

public abstract class PermissionRequest extends AbstractEvent {

    private PermissionException error;
    public static int counter;

    protected PermissionRequest(EventContext context) {
        super(context);
    }

    public void setDenied(PermissionException error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    protected boolean isDenied() {
        return isHandled();
    }

    protected void assertNotDenied() throws PermissionException {
        if (isDenied()) throw error;
    }

}
