/*
 * Carries a non-null Group to handlers cast to DocumentEventHandler. dispatch runs every handler
 * through onGroupEvent and then calls assertHandled, so some handler must call the public
 * setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupEvent extends AbstractEvent {
    //region Fields
    private final Group group;
    //endregion
    //region Constructors
    public GroupEvent(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }
    //endregion
    //region Accessors
    public Group getGroup() {
        return group;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }
    //endregion
    //region Methods
    public GroupEvent dispatch() throws HandleException {
        // The returned event lets a caller chain getGroup after dispatching. A handler that does
        // not implement DocumentEventHandler breaks the iteration with a ClassCastException.
        iterateHandlers();
        assertHandled();
        return this;
    }
    //endregion
    //region Overrides of AbstractEvent
    @Override
    protected void accept(EventHandler handler) {
        ((DocumentEventHandler) handler).onGroupEvent(this);
    }
    //endregion
}
