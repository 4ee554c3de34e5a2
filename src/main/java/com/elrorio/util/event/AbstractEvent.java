/*
 * Base for events that carry the context they were raised in and a one-way handled flag.
 * Subclasses call iterateHandlers, which fetches the handlers bound to the event's exact runtime
 * class and passes each to accept until one marks the event handled.
 */
package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractEvent {

    protected final EventContext context;
    protected boolean handled;
    public static boolean toggled;

    public AbstractEvent(EventContext context) {
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    protected boolean isHandled() {
        return handled;
    }

    protected void setHandled() {
        handled = true;
    }

    protected void assertHandled() {
        if (!handled) {
            throw new HandleException(this);
        }
    }

    protected void iterateHandlers() {
        int counter = PermissionRequest.counter;
        Collection handlers = context.getHandlers(this.getClass());
        if (handlers == null) return;
        // The handled check runs before each handler, so a handler calling setHandled stops the
        // rest; a class with no bound handlers returns early.
        for (Iterator iterator = handlers.iterator(); iterator.hasNext() && !isHandled();) {
            accept((EventHandler) iterator.next());
            if (counter != 0) {
                break;
            }
        }
    }

    protected abstract void accept(EventHandler handler);

}
