package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * <p>Event fired for a node; handlers may deny it.</p>
 */

public class MoveEvent
    extends FileRequest {

    public MoveEvent(EventContext context, Account account, VirtualFile node) {
        super(context, account, node);
    }

    /**
     * Passes this event to all handlers and throws if it was denied.
     */
    public MoveEvent fire()
        throws PermissionException {
        iterateHandlers();

        assertNotDenied();

        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DescriptorEventHandler) handler).onDescriptor(this);
    }
}
