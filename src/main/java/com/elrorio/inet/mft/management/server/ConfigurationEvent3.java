/*
 * Collects Configuration objects from LogConfigurationHandler instances. dispatch runs every bound
 * handler, each may call addConfiguration, and getConfigurations afterwards returns what was added
 * in insertion order as a new array.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationEvent3
    extends AbstractEvent
{

    public ConfigurationEvent3(EventContext context)
    {
        super(context);
    }

    public void addConfiguration(Configuration configuration)
    {
        // Null is rejected, so the returned array never holds null entries.
        Assert.notNull(configuration);
        configList.add(configuration);
    }

    public Configuration[] getConfigurations()
    {
        return (Configuration[])(Configuration[])configList.toArray(new Configuration[configList.size()]);
    }

    public ConfigurationEvent3 dispatch()
    {
        iterateHandlers();
        return this;
    }

    /**
     * Each bound handler is cast to LogConfigurationHandler. A handler of any other type bound to
     * this event fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((LogConfigurationHandler)handler).handle(this);
    }

    private final List configList = new ArrayList();

}
