package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

/**
 * Looks up the open resource (file or directory listing) bound to a handle.
 */
public class DataEvent2 extends AbstractEvent {

    private final byte[] data;
    private AutoUnbindHandler reply;

    public DataEvent2(ClientSessionContext context, byte[] data) {
        super(context);
        Assert.notNull(data);
        this.data = data;
    }

    public ClientSessionContext getSource() {
        return (ClientSessionContext) getContext();
    }

    /** Returns the handle. */
    public byte[] getData() {
        return data;
    }

    /** Returns the resource bound to the handle, or null. */
    public AutoUnbindHandler getReply() {
        return reply;
    }

    public void setReply(AutoUnbindHandler reply) {
        this.reply = reply;
    }

    public DataEvent2 dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataEvent2Listener) handler).onEvent(this);
    }
}
