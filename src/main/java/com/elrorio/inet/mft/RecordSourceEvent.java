/*
 * Asks RecordSourceEventHandler listeners to supply a RecordSource; setRecordSource stores it and
 * marks the event handled, and dispatch runs the handlers and then asserts that the event was
 * handled.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class RecordSourceEvent extends AbstractEvent {
    private RecordSource recordSource;

    public RecordSourceEvent(EventContext ctx) {
        super(ctx);
    }

    public RecordSource getRecordSource() {
        return recordSource;
    }

    /**
     * Null is rejected; a later handler's source replaces an earlier one, so the last setter wins.
     */
    public void setRecordSource(RecordSource recordSource) {
        Assert.notNull(recordSource);
        this.recordSource = recordSource;
        setHandled();
    }

    public RecordSourceEvent dispatch() throws HandleException {
        RecordSourceEvent evt = this;
        evt.iterateHandlers();
        evt.assertHandled();
        return evt;
    }

    /**
     * Any handler reaching this must implement RecordSourceEventHandler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RecordSourceEventHandler) handler).onRecordSourceEvent(this);
    }
}
