/*
 * Event that carries an email service configuration and a Properties object to its handlers. Both
 * values are required non-null. fire runs the base class handler iteration, and accept passes this
 * event to each handler's handleEmailConfigEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailConfigEvent extends AbstractEvent {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public EmailConfigEvent(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);

        // Each check runs before its field is assigned, so a failed check stops construction
        // before the event can be used.
        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * The cast is unchecked, so a handler bound for this event that is not an
     * EmailConfigEventHandler raises ClassCastException here.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EmailConfigEventHandler) eventHandler).handleEmailConfigEvent(this);
    }
}
