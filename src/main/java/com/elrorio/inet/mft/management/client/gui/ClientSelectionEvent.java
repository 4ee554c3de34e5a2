/*
 * Event that asks its handlers for the ClientConfig to use. fire runs the handlers and then
 * assertHandled, so one of them must call setSelection, which rejects null, stores the config and
 * marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ClientSelectionEvent extends AbstractEvent {

    private ClientConfig selection;

    public ClientSelectionEvent(EventContext context) {
        super(context);
    }

    public ClientConfig getSelection() {
        return selection;
    }

    public void setSelection(ClientConfig clientConfig) {
        Assert.notNull(clientConfig);
        this.selection = clientConfig;
        setHandled();
    }

    public ClientSelectionEvent fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each registered handler is cast to Themeable, so a handler of any other type throws
     * ClassCastException here.
     */
    protected void accept(EventHandler handler) {
        ((Themeable)handler).applyClientConfig(this);
    }
}
