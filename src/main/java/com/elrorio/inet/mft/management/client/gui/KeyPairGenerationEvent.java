/*
 * Carries a key name, a generated KeyPair and an alias to handlers. dispatch runs every handler
 * and requires that one of them marked the event handled. It then rethrows, wrapped in a
 * HandleException, any error a handler recorded through setError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.KeyPair;

class KeyPairGenerationEvent extends AbstractEvent {

    private final String keyName;
    private final KeyPair keyPair;
    private final String alias;

    /**
     * Stays null unless a handler reports a failure. setError also marks the event handled.
     */
    private Throwable error;

    public KeyPairGenerationEvent(EventContext context, String keyName, KeyPair keyPair, String alias) {
        super(context);

        int instanceCount = ToolbarButton.instanceCount;

        Assert.notNull(keyName);
        this.keyName = keyName;

        Assert.notNull(keyPair);
        this.keyPair = keyPair;

        Assert.notNull(alias);
        this.alias = alias;
        if (AbstractEvent.toggled) {
            instanceCount = (instanceCount + 1);
            ToolbarButton.instanceCount = instanceCount;
        }
    }

    public String getKeyName() {
        return keyName;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public String getAlias() {
        return alias;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public KeyPairGenerationEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        // A failing handler still counts as handled through setError, so assertHandled passes and
        // the failure comes out here, wrapped together with this event.
        if (error != null) {
            throw new HandleException(error, this);
        }
        return this;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Every registered handler must be an EventResultHandler; any other type fails with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((EventResultHandler) handler).handle(this);
    }
}
