package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Logger;

/**
 * Base of the services that run in a domain: each binds its handlers to the
 * domain's context when made and unbinds them when destroyed; while bound it is
 * one of the services a {@link ServicesEvent} collects.
 */
public abstract class DomainService extends AbstractService<EventContext> implements ServicesHandler, Destroyable {

    protected Logger logger = Logger.getLogger(getClass().getName());
    protected final Logger logger2 = logger;

    protected DomainService(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    /**
     * @return the domain (or context) the service belongs to
     */
    public EventContext getOwner() {
        return context;
    }

    /** Binds the service's handlers; subclasses add theirs. */
    protected void bindEvents() {
        context.bind(ServicesEvent.class, this);
    }

    /** Unbinds the service's handlers; subclasses add theirs. */
    protected void unbindEvents() {
        context.unbind(ServicesEvent.class, this);
    }

    /** Counts the service among its domain's services. */
    public void handle(ServicesEvent event) {
        event.addService(this);
    }

    @Override
    protected void actualStart() throws Exception {
        bindEvents();
    }

    @Override
    protected void actualStop() {
        unbindEvents();
    }

    /** Unbinds the handlers and disposes of the service. */
    public void destroy() {
        unbindEvents();
        dispose();
    }
}
