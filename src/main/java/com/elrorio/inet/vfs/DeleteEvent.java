/*
 * Reports the deletion of a virtual file to DeleteEventHandler implementations.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event concerning the deletion of a file.
 *
 */
public class DeleteEvent extends VfsEvent {
    //-- Constructors --------------------------------------------------------

    public DeleteEvent(EventContext context, Account account, VirtualFile file) {
        // Always passes true as the last VfsEvent argument, the flag that MoveEvent2 and
        // LengthEvent2 take as authenticated.
        super(context, account, file, true);
    }

    //-- AbstractEvent Interface ---------------------------------------------

    protected void accept(EventHandler handler) {
        ((DeleteEventHandler)handler).onUploadAborted(this);
    }
}
