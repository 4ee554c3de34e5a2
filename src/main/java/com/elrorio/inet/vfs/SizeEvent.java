package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * <p>Event carrying the size of a node. Handlers may deny it.</p>
 */
public class SizeEvent
    extends FileRequest {
    //==============================================================================
    //          Attributes
    //==============================================================================

    /**
     * size of the node
     */
    private final long size;

    //==============================================================================
    //          Methods : constructors
    //==============================================================================

    public SizeEvent(EventContext context, Account account, VirtualFile node, long size) {
        super(context, account, node);

        this.size = size;
    }

    /**
     * Creates new event setting size to 0
     */
    public SizeEvent(EventContext context, Account account, VirtualFile node) {
        this(context, account, node, 0);
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================


    public long getSize() {
        return size;
    }

    /**
     * Passes this event to all handlers and throws if it was denied.
     */
    public SizeEvent fire()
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
        ((ErrorEventHandler) handler).handle(this);
    }

}
