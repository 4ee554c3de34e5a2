/*
 * Pairs a node with a destination node. The base constructor validates the account and the node,
 * and this constructor adds a non-null check on the destination. accept passes the event to a
 * DestinationEventHandler's onDirectoryChange, and a handler of any other type makes that cast
 * throw ClassCastException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * <p>Event for a node and a destination node.</p>
 */
public class DestinationEvent
    extends VfsEvent {
    //==============================================================================
    //          Attributes
    //==============================================================================

    private final VirtualFile destination;

    //==============================================================================
    //          Methods : constructors
    //==============================================================================

    public DestinationEvent(EventContext context, Account account, VirtualFile node, VirtualFile destination, boolean recursive) {
        super(context, account, node, recursive);

        // Checked after super, so a null account or node fails first; this check keeps
        // getDestination from ever returning null.
        Assert.notNull(destination);
        this.destination = destination;

    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public VirtualFile getDestination() {
        // Set only in the constructor and final, so it never changes after construction.
        return destination;
    }


    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((DestinationEventHandler) handler).onDirectoryChange(this);
    }
}
