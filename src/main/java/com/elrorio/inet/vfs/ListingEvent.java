/*
 * Marks a node for an event that is always recursive. accept hands it to a ListingEventHandler
 * through onDownloadAborted, and any other handler type fails the cast with ClassCastException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event for a node, always recursive.
 */
public class ListingEvent
    extends VfsEvent {
    //==============================================================================
    //          Constructors
    //==============================================================================


    public ListingEvent(EventContext context, Account account, VirtualFile node) {
        // Passing true here means isRecursive always reports true for this event.
        super(context, account, node, true);
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((ListingEventHandler) handler).onDownloadAborted(this);
    }

}
