/*
 * Collects a single long answer from handlers. complete runs the handlers, any of which may call
 * setValue, and then asserts that one of them did. getValue unboxes the stored Long, so calling it
 * before any setValue throws a NullPointerException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class LongValueEvent extends AbstractHandledEvent {

    private Long value;


    public LongValueEvent(ClientSessionContext context) {
        super(context);
    }


    public long getValue() {
        return value;
    }


    public void setValue(long value) {
        this.value = new Long(value);
        setHandled();
    }


    public LongValueEvent complete() {
        iterateHandlers();
        assertHandled();
        return this;
    }


    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventHandler) handler).onStatus(this);
    }

}
