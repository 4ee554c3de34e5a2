/*
 * Announces a non-null RemoteFileInfo record to RecordEventHandler2 listeners; dispatch runs every
 * handler without checking that any marked the event handled, and returns the event for chaining.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class RecordEvent extends AbstractEvent {
    private final RemoteFileInfo record;

    public RecordEvent(EventContext ctx, RemoteFileInfo record) {
        super(ctx);
        Assert.notNull(record);
        this.record = record;
    }

    public RemoteFileInfo getRecord() {
        return record;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public RecordEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Any handler reaching this must implement RecordEventHandler2, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RecordEventHandler2) handler).onRecordEvent(this);
    }
}
