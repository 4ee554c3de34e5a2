/*
 * Query event through which a component asks for the current manager configuration. A
 * ConfigurationRequestHandler answers by calling update, which stores the configuration and the
 * password-missing flag and marks the event handled. Unlike the other events here, dispatch does
 * not check that it was handled. If no handler answers, getConfiguration returns null and
 * isPasswordMissing returns false.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ConfigurationRequestEvent extends AbstractEvent {

    private ManagerConfiguration configuration;
    private boolean passwordMissing;

    public ConfigurationRequestEvent(EventContext eventContext) {
        super(eventContext);
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordMissing() {
        return passwordMissing;
    }

    /**
     * Both values are stored before setHandled, so a handled event never carries a null
     * configuration.
     */
    public void update(ManagerConfiguration configuration, boolean passwordMissing) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
        setHandled();
    }

    /**
     * There is no assertHandled here, so the caller must itself cope with a null configuration.
     */
    public ConfigurationRequestEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConfigurationRequestHandler) eventHandler).handleConfigRequest(this);
    }
}
