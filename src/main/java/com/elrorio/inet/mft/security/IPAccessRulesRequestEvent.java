/*
 * Request-style event: a handler answers by calling setRules, which stores the rules and marks the
 * event handled in one step, so that dispatch's assertHandled passes.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IPAccessRulesRequestEvent extends AbstractEvent {
    /**
     * Stays null until some handler calls setRules.
     */
    private IPAccessRule[] rules;

    public IPAccessRulesRequestEvent(final EventContext eventContext) {
        super(eventContext);
    }

    public IPAccessRule[] getRules() {
        return this.rules;
    }

    /**
     * A null array is rejected before anything is stored or marked handled.
     */
    public void setRules(final IPAccessRule[] array) {
        Assert.notNull(array);
        this.rules = array;
        this.setHandled();
    }

    public IPAccessRulesRequestEvent dispatch() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    @Override
    protected void accept(final EventHandler eventHandler) {
        ((AccountEventListener)eventHandler).handleAccountEvent(this);
    }
}
