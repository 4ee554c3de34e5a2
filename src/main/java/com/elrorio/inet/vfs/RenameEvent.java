/*
 * Reports the renaming of a virtual file to RenameEventHandler implementations through
 * onUploadStarted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event concerning the renaming of a file.
 *
 */
public class RenameEvent extends VfsEvent {
    //-- Constructors --------------------------------------------------------

    public RenameEvent(EventContext context, Account account, VirtualFile file) {
        // Always passes true as the last VfsEvent argument, the flag that MoveEvent2 takes as
        // authenticated.
        super(context, account, file, true);
    }

    //-- AbstractEvent Interface ---------------------------------------------

    protected void accept(EventHandler handler) {
        ((RenameEventHandler)handler).onUploadStarted(this);
    }
}
