/*
 * Passes a domain and its array of configurations through the bound handlers, so that each handler
 * can look up a configuration by class and report a failure. Callers build the event and then call
 * complete(). complete() runs the handlers and then either rethrows a recorded failure wrapped in
 * a HandleException or returns the event itself.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConfigurationEvent extends AbstractEvent {

    private final Domain owner;
    private final Configuration[] configurations;
    private Throwable failure;

    public ConfigurationEvent(EventContext context, Domain owner, Configuration[] configurations) {
        super(context);
        Assert.notNull(owner);
        this.owner = owner;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Domain getOwner() {
        return owner;
    }

    /**
     * The match is on the exact runtime class, so a subclass of type is not found. The loop
     * returns the first match in array order, or null when nothing matches.
     */
    public Configuration findConfiguration(Class type) {
        for (int i = 0; i < configurations.length; ++i) {
            Configuration configuration = configurations[i];
            if (configuration.getClass().equals(type)) {
                return configuration;
            }
        }

        return null;
    }

    /**
     * Each call replaces any earlier throwable, so only the last failure reaches complete().
     * setHandled is called after the failure is stored.
     */
    public void setFailure(Throwable throwable) {
        Assert.notNull(throwable);
        failure = throwable;
        setHandled();
    }

    public ConfigurationEvent complete() throws HandleException {
        iterateHandlers();
        if (failure != null) {
            throw new HandleException(failure, this);
        } else {
            return this;
        }
    }

    /**
     * The cast assumes every handler bound to this event implements ConfigurationEventHandler; any
     * other handler type raises ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((ConfigurationEventHandler)eventHandler).handleConfigurationEvent(this);
    }
}
