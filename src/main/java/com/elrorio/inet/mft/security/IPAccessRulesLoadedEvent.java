/*
 * Event that carries a non-null array of IP access rules to handlers implementing
 * IPAccessRulesLoadedHandler; dispatch runs the handlers, then checks that the event was marked
 * handled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRulesLoadedEvent extends AbstractEvent {
    private final IPAccessRule[] rules;

    /**
     * Assert.notNull rejects a null array; the array is stored as given, not copied, so later
     * changes to it show through getRules.
     */
    public IPAccessRulesLoadedEvent(final EventContext eventContext, final IPAccessRule[] array) {
        super(eventContext);
        Assert.notNull(array);
        this.rules = array;
    }

    public IPAccessRule[] getRules() {
        return this.rules;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Returns this so a caller can chain getRules after dispatching.
     */
    public IPAccessRulesLoadedEvent dispatch() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * Each handler is cast to IPAccessRulesLoadedHandler before it is called.
     */
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((IPAccessRulesLoadedHandler)eventHandler).handle(this);
    }
}
