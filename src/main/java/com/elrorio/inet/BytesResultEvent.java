/*
 * An event that carries an input payload and expects a handler to supply a byte result. fire runs
 * the handlers and then checks the handled state through assertHandled. setResult is what sets
 * that state, besides storing a non-null result. The caller reads getResult on the returned event.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class BytesResultEvent extends AbstractHandledEvent {

    private final byte[] payload;
    private byte[] result;

    public BytesResultEvent(ClientSessionContext dispatcher, byte[] payload) {
        super(dispatcher);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getResult() {
        return result;
    }

    public void setResult(byte[] result) {
        Assert.notNull(result);
        this.result = result;
        // Marking the event handled here ties the handled state to having a result.
        setHandled();
    }

    public BytesResultEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataEventHandler2) handler).onEvent(this);
    }
}
