/*
 * Collects Configuration objects for one domain from event handlers. fire() passes the event to
 * each bound handler, cast to ProcessEventHandler, and handlers add entries through
 * addConfiguration. The caller reads the result afterwards with getConfigurations, which gives an
 * empty array if called before fire or when no handler adds anything.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationEvent2 extends AbstractEvent
{
    private final Domain domain;
    private final List configurations;

    public ConfigurationEvent2(EventContext context, Domain domain)
    {
        super(context);

        Assert.notNull(domain);

        this.domain = domain;
        this.configurations = new ArrayList();
    }

    public Domain getDomain()
    {
        return domain;
    }

    public Configuration[] getConfigurations()
    {
        // Copies the collected entries into a new array sized to the list, in the order handlers
        // added them.
        return (Configuration[]) (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
    }

    public void addConfiguration(Configuration c)
    {
        // Null entries are refused here, so the array from getConfigurations holds no nulls.
        Assert.notNull(c);
        
        configurations.add(c);
    }

    public ConfigurationEvent2 fire()
    {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler bound to this event must implement ProcessEventHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((ProcessEventHandler) handler).handle(this);
    }
}
