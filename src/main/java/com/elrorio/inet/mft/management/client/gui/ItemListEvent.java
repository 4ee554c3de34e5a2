/*
 * Collects ResourceSelector items from every handler it is fired to, then hands them back as an
 * array. Each handler is cast to ResultEventHandler and passed the event, so handlers can add
 * items through addItem.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ItemListEvent extends AbstractEvent {

    private final List items;
    public static int count;

    public ItemListEvent(EventContext context) {
        super(context);
        // Items keep the order in which handlers added them.
        items = new ArrayList();
    }

    public ResourceSelector[] getItems() {
        // Copies the list into a new array, so later additions do not change an array already
        // returned.
        return (ResourceSelector[])(ResourceSelector[])items.toArray(new ResourceSelector[items.size()]);
    }

    public void addItem(ResourceSelector item) {
        Assert.notNull(item);
        // Null items are rejected before they are added.
        items.add(item);
    }

    public ItemListEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ResultEventHandler)eventHandler).handleResult(this);
    }

}
