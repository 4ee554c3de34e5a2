package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event that holds <tt>Throwable</tt> instance.
 *
 */
public class ErrorEvent extends AbstractEvent {

    private final Throwable error;
    private final boolean showMessageBox;


    /** @param showMessageBox if this error has to be shown as MessageBox. */
    public ErrorEvent(EventContext context, Throwable error, boolean showMessageBox) {
        super(context);
        Assert.notNull(error);
        this.error = error;
        this.showMessageBox = showMessageBox;
    }


    public ErrorEvent(EventContext context, Throwable error) {
        this(context, error, false);
    }


    /**
     * @return throwable that caused this event to be fired
     */
    public Throwable getError() {
        return error;
    }


    public boolean isShowMessageBox() {
        return showMessageBox;
    }


    public void fire() {
        iterateHandlers();
    }


    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }


    public static int errorCount = 0;
    /** Handles a fired {@link ErrorEvent}. */
    public interface Handler extends EventHandler {
        void handle(ErrorEvent event);
    }

}
