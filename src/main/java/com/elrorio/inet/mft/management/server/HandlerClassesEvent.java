/*
 * Collects handler classes from event handlers. fire runs iterateHandlers, which passes this event
 * to each handler through accept. Handlers may call addClass, and getClasses then returns the
 * classes gathered, in the order they were added.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class HandlerClassesEvent extends AbstractEvent {

	private final List classes;
	
    public HandlerClassesEvent(EventContext context) {
    	super(context);
        classes = new ArrayList();
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class handlerClass) {
        // Rejecting null keeps null entries out of the array that getClasses returns.
        Assert.notNull(handlerClass);
        classes.add(handlerClass);
    }

    public HandlerClassesEvent fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Handlers that are not ManagementEventHandler fail here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ManagementEventHandler) handler).handle(this);
    }
}
