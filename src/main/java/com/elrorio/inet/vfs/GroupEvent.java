package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event dispatched to obtain a {@link Group}. A handler supplies the group
 * through {@link #setGroup(Group)}, which marks the event as handled.
 *
 */
public class GroupEvent extends AbstractEvent {
    //-- Members -------------------------------------------------------------

    private Group group;

    //-- Constructors --------------------------------------------------------

    public GroupEvent(EventContext context) {
        super(context);
    }

    //-- GroupEvent Interface -----------------------------------------------

    /**
     * Returns the group assigned to this event.
     *
     * @return The group assigned to this event.
     */
    public Group getGroup() {
        return group;
    }

    /**
     * Sets the group for this event and marks it as handled.
     *
     * @param group The group to assign.
     */
    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
        setHandled();
    }

    /**
     * Dispatches this event to any interested handlers and returns this
     * event.
     *
     * @return This event.
     */
    public GroupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    //-- AbstractEvent Interface -----------------------------------------------

    protected void accept(EventHandler handler) {
        ((GroupEventHandler)handler).onGroup(this);
    }
}
