/*
 * Notifies handlers about a group given at construction; dispatch runs every handler and then
 * asserts that one of them called setHandled.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Event that notifies handlers about a group.
 *
 */
public class GroupNotifyEvent extends AbstractEvent{
    //-- Members -------------------------------------------------------------

    private final Group group;

    //-- Constructors --------------------------------------------------------

    public GroupNotifyEvent(EventContext context, Group group) {
        super(context);
        // Unlike AccountNotifyEvent, the value is stored without a null check, so getGroup can
        // return null.
        this.group = group;
    }

    //-- GroupEvent --------------------------------------------------------

    public Group getGroup() {
        return group;
    }

    //-- AbstractEvent Interface ---------------------------------------------

    public void setHandled() {
        // A public override that only delegates, so a handler can mark the event handled for
        // dispatch's check.
        super.setHandled();
    }

    public GroupNotifyEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Registered handlers must implement GroupNotifyHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((GroupNotifyHandler)handler).onGroupNotify(this);
    }
}
