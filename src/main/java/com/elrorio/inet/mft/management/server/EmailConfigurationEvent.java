/*
 * Event that collects the email service configuration and its Properties from handlers. A handler
 * calls setValues with both values, which also marks the event handled. dispatch iterates the
 * handlers and then asserts that one of them did so, returning the event for reading.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailConfigurationEvent extends AbstractEvent {

	private EmailServiceConfiguration emailConfiguration;
	private Properties properties;

	public EmailConfigurationEvent(EventContext context) {
        super(context);
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Both arguments must be non-null; the configuration is checked and stored before the
	 * properties are checked.
	 */
	public void setValues(EmailServiceConfiguration emailConfiguration, Properties properties) {
        Assert.notNull(emailConfiguration);
        this.emailConfiguration = emailConfiguration;
        Assert.notNull(properties);
        this.properties = properties;
        setHandled();
    }

    public EmailConfigurationEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

	@Override
	protected void accept(EventHandler eventHandler) {
		((ServiceEventHandler)eventHandler).onServiceEvent(this);
	}

}
