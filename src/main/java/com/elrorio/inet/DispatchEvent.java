/*
 * Event that hands itself to each bound DispatchEventListener through onEvent and then checks that
 * one of them marked it handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class DispatchEvent extends AbstractHandledEvent {

    public DispatchEvent(ClientSessionContext session) {
        super(session);
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Handlers all run before the handled check; the same instance is returned for chaining.
     */
    public DispatchEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler listener) {

        ((DispatchEventListener) listener).onEvent(this);
    }
}
