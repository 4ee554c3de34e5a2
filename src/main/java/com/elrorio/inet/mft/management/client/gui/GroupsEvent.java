/*
 * Event that asks handlers for the groups that belong to a name. Firing runs iterateHandlers,
 * which hands the event to handlers through accept. A handler answers by setting the groups, which
 * also marks the event as handled. After firing, callers check isHandled, because the groups stay
 * null until some handler sets them.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupsEvent extends AbstractEvent {

    private final String name;
    private Group[] groups;

    public GroupsEvent(EventContext source, String name) {
        super(source);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Group[] getGroups() {
        return groups;
    }

    /**
     * Rejects null, so a handled event always carries a non-null array.
     */
    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    @Override
    public boolean isHandled() {
        return super.isHandled();
    }

    public GroupsEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler is cast to Labeled2, so any handler of another type reached for this event
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Labeled2) handler).handle(this);
    }
}
