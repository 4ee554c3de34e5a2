/*
 * Asks EntryEventHandler listeners whether a named item is permitted; the caller sets the name
 * before dispatch, and a handler answers with setGranted. granted starts false and dispatch does
 * not require an answer, so an unanswered request reads as not granted.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class NamedPermissionRequest extends PermissionRequest {
    private String name;
    private boolean granted;

    public NamedPermissionRequest(EventContext ctx) {
        super(ctx);
    }

    public String getName() {
        return name;
    }

    /**
     * Setting the name does not mark the request handled; only setGranted does.
     */
    public void setName(String file) {
        Assert.notNull(file);
        name = file;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
        setHandled();
    }

    public NamedPermissionRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EntryEventHandler) handler).onPermissionRequest(this);
    }
}
