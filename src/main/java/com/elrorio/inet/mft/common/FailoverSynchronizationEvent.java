package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Tells a domain that a fail-over synchronization ended, well or not.
 */
public final class FailoverSynchronizationEvent extends AbstractDomainEvent {

    private final boolean success;
    private final String description;

    public FailoverSynchronizationEvent(Domain domain, boolean success, String description) {
        super(domain);
        this.success = success;
        this.description = description;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getDescription() {
        return description;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FailoverSynchronizationHandler) handler).handle(this);
    }
}
