/*
 * Event announcing a new manager configuration, together with a flag that says its password is
 * missing. Both values are fixed at construction, and the configuration must be non-null. dispatch
 * passes the event to each bound ConfigurationChangeHandler and then asserts that one of them
 * marked it handled.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ConfigurationChangeEvent extends AbstractEvent {

    private final ManagerConfiguration configuration;
    private final boolean passwordMissing;

    public ConfigurationChangeEvent(EventContext eventContext, ManagerConfiguration configuration, boolean passwordMissing) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordMissing() {
        return passwordMissing;
    }

    /**
     * Overridden only to declare it public, so a handler can mark the event handled once the
     * change has been saved, as ManagerClient.handleConfigChange does.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * A handler that fails to save the change leaves the event unhandled, which the assertHandled
     * check then reports.
     */
    public ConfigurationChangeEvent dispatch() {
        iterateHandlers();
        assertHandled();

        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConfigurationChangeHandler) eventHandler).handleConfigChange(this);
    }
}
