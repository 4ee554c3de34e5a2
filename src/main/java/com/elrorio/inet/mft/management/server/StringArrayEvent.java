/*
 * Sends one array of names to each bound StringArrayEventHandler. fire() only runs the handlers
 * and gives no result, so handlers can only act on the names or change the shared array.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StringArrayEvent extends AbstractEvent {

    private final String[] names;

    public StringArrayEvent(EventContext context, String[] array) {
        super(context);
        Assert.notNull(array);
        names = array;
    }

    /**
     * Returns the array passed to the constructor, so a change made by one handler is seen by the
     * handlers that run after it.
     */
    public String[] getNames() {
        return names;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * Every handler bound to this event must implement StringArrayEventHandler, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StringArrayEventHandler)eventHandler).handleStringArrayEvent(this);
    }
}
