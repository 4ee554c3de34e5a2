/*
 * Carries one boolean flag alongside the node, account and recursion setting held by VfsEvent. The
 * flag is stored as given without validation, and accept sends the event to a HiddenEventHandler
 * through onDelete. The two booleans are independent, so all four combinations of flag and
 * recursive are accepted.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p>Event carrying a flag for a node.</p>
 */

public class HiddenEvent
    extends VfsEvent {
    //==============================================================================
    //          Attributes
    //==============================================================================

    /**
     * flag value
     */
    private final boolean flag;

    //==============================================================================
    //          Constructors
    //==============================================================================

    /**
     * Constructor
     *
     * @param flag
     * 		flag value
     */
    public HiddenEvent(EventContext context, Account account, VirtualFile node, boolean flag, boolean recursive) {
        // Account and node are null-checked in the base constructor; this class adds no checks of
        // its own.
        super(context, account, node, recursive);
        this.flag = flag;
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public boolean getFlag() {
        // Returns the constructor argument unchanged, since the final field cannot be reassigned.
        return flag;
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((HiddenEventHandler) handler).onDelete(this);
    }

}
