/*
 * Request event for web configuration. It is created empty and dispatched to
 * WebConfigurationEventHandler instances, and a handler fills it by calling complete. complete
 * stores the configuration, properties and data together and marks the event handled;
 * assertHandled runs after the handlers before the event is returned.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class WebConfigurationEvent extends AbstractEvent {

    /**
     * All three fields stay null until complete runs, so the getters return null before a handler
     * answers.
     */
    private WebConfiguration configuration;
    private TaggedProperties[] properties;
    private byte[] data;

    public WebConfigurationEvent(EventContext context) {
        super(context);
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getProperties() {
        return properties;
    }

    public byte[] getData() {
        return data;
    }

    public void complete(WebConfiguration configuration, TaggedProperties[] properties, byte[] data) {
        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(properties);
        this.properties = properties;

        Assert.notNull(data);
        this.data = data;

        setHandled();
    }

    /**
     * Returns this so the caller can read the completed fields directly after dispatch.
     */
    public WebConfigurationEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((WebConfigurationEventHandler) handler).handle(this);
    }
}
