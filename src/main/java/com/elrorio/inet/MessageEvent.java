package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class MessageEvent extends AbstractEvent {

    private final String message;
    private final boolean active;
    private final String source;

    public MessageEvent(EventContext context, String message, boolean active, String source) {
        super(context);
        Assert.notNull(message);
        this.message = message;
        this.active = active;
        Assert.notNull(source);
        this.source = source;
    }

    /**
     * Returns the message event's message.
     *
     * @return the message event's message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns whether or not the message is active.
     *
     * @return whether or not the message is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Returns the message event's source.
     *
     * @return the message event's source.
     */
    public String getSource() {
        return source;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SessionEventHandler4) handler).onSession(this);
    }
}
