package com.elrorio.inet.mft.common;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

/**
 * A domain: the event context of one set of accounts, services and settings.
 * A domain made in the server's context answers that context's domain queries
 * and lookups, and passes the server's clock ticks on to its services, until it is destroyed.
 */
public class Domain extends CommonEventContext implements EventHandler, CurrentTimeHandler {

    private String description;
    private boolean started;

    public Domain(EventContext context, String name, String description) {
        super(name, context);
        this.description = description;
        if (context != null) {
            context.bind(DomainsQueryEvent.class, this);
            context.bind(DomainLookupEvent.class, this);
            context.bind(CurrentTimeEvent.class, this);
        }
    }

    public Domain(String name, String description) {
        this(null, name, description);
    }

    /**
     * @return the domain's description, as kept in its descriptor file
     */
    public synchronized String getStatistics() {
        return description;
    }

    public synchronized void setLabel(String description) {
        this.description = description;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** Starts the domain: its services hear a {@link DomainStartedEvent}. */
    public synchronized void start() {
        if (started) return;
        started = true;
        new DomainStartedEvent(this).fire();
    }

    /** Stops the domain: its services hear a {@link DomainStoppedEvent}. */
    public synchronized void stop() {
        if (!started) return;
        started = false;
        new DomainStoppedEvent(this).fire();
    }

    /** Stops the domain, tells the enclosing context and leaves it. */
    public void destroy() {
        stop();
        EventContext context = getEnclosedContext();
        if (context == null) return;
        new DomainDestroyedEvent(context, this).fire();
        context.unbind(DomainsQueryEvent.class, this);
        context.unbind(DomainLookupEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
    }

    /** Passes a tick of the server's clock on to the domain's services. */
    public void handle(CurrentTimeEvent event) {
        new CurrentTimeEvent(this).fire();
    }

    /**
     * @return the services that run in this domain
     */
    public Service[] dispatchRequired() {
        return new ServicesEvent(this).dispatch().getServices();
    }
}
