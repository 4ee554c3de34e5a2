/*
 * Collects ManagedService items from ObjectSetHandler listeners: each handler may add items, and
 * dispatch returns the request so the caller can read them. No handler is required to answer.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Set;

public class ItemSetRequest extends AbstractRequest {
    /**
     * The linked set keeps insertion order and skips an item equal to one already present.
     */
    private final Set<ManagedService> items = CollectionTools.newLinkedSet();

    public ItemSetRequest(EventContext ctx) {
        super(ctx);
    }

    /**
     * Returns a new array snapshot, empty when no handler added anything.
     */
    public ManagedService[] getItems() {
        return items.toArray(new ManagedService[items.size()]);
    }

    public void addItem(ManagedService agent) {
        Assert.notNull(agent);
        items.add(agent);
    }

    public ItemSetRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ObjectSetHandler) handler).handle(this);
    }
}
