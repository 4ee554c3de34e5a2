package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * <p>Event carrying the length of a node. Handlers may deny it.</p>
 */
public class LengthEvent
    extends FileRequest {
    //==============================================================================
    //          Attributes
    //==============================================================================

    /**
     * length of the node
     */
    private final long length;

    //==============================================================================
    //          Methods : constructors
    //==============================================================================

    public LengthEvent(EventContext context, Account account, VirtualFile node, long length) {
        super(context, account, node);

        this.length = length;
    }

    /**
     * Creates new event setting original length to 0
     */
    public LengthEvent(EventContext context, Account account, VirtualFile node) {
        this(context, account, node, 0);
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public long getLength() {
        return length;
    }

    /**
     * Passes this event to all handlers and throws if it was denied.
     */
    public LengthEvent fire()
        throws PermissionException {
        iterateHandlers();

        assertNotDenied();

        return this;
    }

    //==============================================================================
    //           Methods : protected
    //==============================================================================


    @Override
    protected void accept(EventHandler handler) {
        ((LengthEventHandler) handler).handle(this);
    }

}
