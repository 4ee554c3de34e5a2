/*
 * Holds no extra fields and lets the caller choose recursion. accept routes the event to a
 * NotifyEventHandler through onDirectoryCreate, and it fails with ClassCastException for any other
 * handler type.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotifyEvent
    extends VfsEvent {

    //==============================================================================
    //          Constructors
    //==============================================================================

    public NotifyEvent(EventContext context, Account account, VirtualFile node, boolean recursive) {
        // Account and node are null-checked by VfsEvent before this constructor returns.
        super(context, account, node, recursive);
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((NotifyEventHandler) handler).onDirectoryCreate(this);
    }

}
