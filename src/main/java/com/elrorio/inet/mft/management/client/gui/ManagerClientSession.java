/*
 * Holds the state of one manager client session: the configuration, a modified flag and the
 * selected client. load gathers them by dispatching a configuration request and then firing a
 * client selection on the context, and only then builds the session. startServices sends the
 * configuration and the client back out as events, in that order. The setters reject a null
 * configuration or client.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.inet.mft.management.client.ConfigurationChangeEvent;
import com.elrorio.inet.mft.management.client.ConfigurationRequestEvent;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ManagerClientSession {

    private final EventContext context;
    private ManagerConfiguration configuration;
    private boolean modified;
    private ClientConfig client;

    /**
     * modified starts true when the configuration came back without a password, so startServices
     * reports the configuration as changed. An exception from either event propagates, and no
     * session is returned.
     */
    public static ManagerClientSession load(EventContext context) throws Exception {
        ConfigurationRequestEvent configurationRequestEvent = new ConfigurationRequestEvent(context).dispatch();
        ClientSelectionEvent clientSelectionEvent = new ClientSelectionEvent(context).fire();

        ManagerClientSession session = new ManagerClientSession(context);
        session.setConfiguration(configurationRequestEvent.getConfiguration());
        session.setModified(configurationRequestEvent.isPasswordMissing());
        session.setClient(clientSelectionEvent.getSelection());
        return session;
    }

    private ManagerClientSession(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public ClientConfig getClient() {
        return client;
    }

    public void setClient(ClientConfig client) {
        Assert.notNull(client);
        this.client = client;
    }

    /**
     * The configuration change is dispatched before the client event, so handlers receive the
     * configuration first.
     */
    public void startServices() throws Exception {
        new ConfigurationChangeEvent(context, configuration, modified).dispatch();
        new ClientEvent(context, client).dispatch();
    }
}
