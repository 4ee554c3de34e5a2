package com.elrorio.util.gui.containers;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Tells the status line a new status, or (of type {@link #INFO}) the info of the panel in use.
 */
public class StatusEvent extends AbstractEvent {

    public static final int STATUS = 1;
    public static final int INFO = 2;

    private final String status;
    private final int type;

    public StatusEvent(EventContext context, String status) {
        this(context, status, STATUS);
    }

    public StatusEvent(EventContext context, String status, int type) {
        super(context);
        this.status = status;
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link StatusEvent}. */
    public interface Handler extends EventHandler {
        void handle(StatusEvent event);
    }

}
