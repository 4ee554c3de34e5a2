package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Finds a domain of a context by its name; the domain is <code>null</code> when there is none.
 */
public final class DomainLookupEvent extends AbstractEvent {

    private final String name;
    private Domain domain;

    public DomainLookupEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Domain getDomain() {
        return domain;
    }

    public DomainLookupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        Domain candidate = (Domain) handler;
        if (name.equals(candidate.getName())) {
            domain = candidate;
            setHandled();
        }
    }
}
