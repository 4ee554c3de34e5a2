/*
 * Wraps a node in an event that is always recursive and passes itself to a CloseEventHandler's
 * onDownloadStarted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p>Event for a node, always recursive.</p>
 */
public class CloseEvent
    extends VfsEvent {

    public CloseEvent(EventContext context, Account account, VirtualFile node) {
        // The recursion flag is fixed to true; callers cannot choose it.
        super(context, account, node, true);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CloseEventHandler) handler).onDownloadStarted(this);
    }
}
