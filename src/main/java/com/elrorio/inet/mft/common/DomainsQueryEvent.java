package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the domains of a context: each domain made in it answers.
 */
public final class DomainsQueryEvent extends AbstractEvent {

    private final List<Domain> domains = new ArrayList<Domain>();

    public DomainsQueryEvent(EventContext context) {
        super(context);
    }

    public Domain[] getDomains() {
        return domains.toArray(new Domain[domains.size()]);
    }

    public DomainsQueryEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        domains.add((Domain) handler);
    }
}
