/*
 * Adds no data beyond what VfsEvent holds. Its only role is to route itself to a ModeEventHandler
 * through handleMode when the handlers are iterated.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ModeEvent
    extends VfsEvent {
    //==============================================================================
    //          Constructors
    //==============================================================================

    public ModeEvent(EventContext context, Account account, VirtualFile node, boolean recursive) {
        // The caller's recursion flag is passed through unchanged; the base constructor requires a
        // non-null account and node.
        super(context, account, node, recursive);
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((ModeEventHandler) handler).handleMode(this);
    }

}
