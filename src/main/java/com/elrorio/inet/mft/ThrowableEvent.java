/*
 * Lets AlertEventHandler listeners report a Throwable; setError stores it and marks the event
 * handled, and checkError runs the handlers, asserts handling, then rethrows the stored error
 * unwrapped or returns the event.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ThrowableEvent extends AbstractEvent {
    private Throwable error;

    public ThrowableEvent(EventContext ctx) {
        super(ctx);
    }

    public Throwable getError() {
        return error;
    }

    /**
     * Null is rejected, so a reported error cannot be cleared; a later non-null error replaces an
     * earlier one.
     */
    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public ThrowableEvent checkError() throws Throwable {
        ThrowableEvent event = this;
        {
            event.iterateHandlers();
            event.assertHandled();
            if (event.error != null) throw event.error;
            return event;
        }
    }


    /**
     * Any handler reaching this must implement AlertEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AlertEventHandler) handler).onAlertEvent(this);
    }
}
