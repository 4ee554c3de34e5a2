/*
 * Event that carries the array of rules in force after a change and hands itself to an
 * IPAccessRulesUpdatedHandler; the constructor rejects a null array.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {
    private final IPAccessRule[] rules;

    public IPAccessRulesUpdatedEvent(EventContext eventContext, IPAccessRule[] rules) {
        super(eventContext);
        Assert.notNull(rules);
        this.rules = rules;
    }

    /**
     * Returns the stored array itself, not a copy, so a receiver that changes it changes what
     * every later receiver sees.
     */
    public IPAccessRule[] getRules() {
        return rules;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((IPAccessRulesUpdatedHandler) eventHandler).handle(this);
    }
}
