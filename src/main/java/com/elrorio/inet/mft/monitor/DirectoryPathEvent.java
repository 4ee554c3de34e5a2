/*
 * Event carrying a directory path string. Its setHandled is public so handlers can mark it, and
 * fireAndAssertHandled dispatches the event and then calls assertHandled. Handlers must implement
 * DirectoryPathEventHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class DirectoryPathEvent extends AbstractEvent {

    private final String path;

    public DirectoryPathEvent(EventContext fireContext, final String path) {
        super(fireContext);
        // The path must pass Assert.isValidString before the event exists.
        Assert.isValidString(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override public void setHandled() {
        super.setHandled();
    }

    /**
     * Calls iterateHandlers, then assertHandled, which can throw HandleException, and returns this
     * so the caller can chain getPath.
     */
    public DirectoryPathEvent fireAndAssertHandled() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryPathEventHandler) eventHandler).handle(this);
    }
}
