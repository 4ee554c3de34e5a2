/*
 * Event that gathers classes into a list and dispatches itself to the bound handlers, each cast to
 * AuthEventHandler and given the event. dispatch returns the same event, so the caller can read
 * getClasses afterwards.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassListEvent2 extends AbstractEvent {

    private final List classes = new ArrayList();

    public ClassListEvent2(EventContext context) {
        super(context);
    }

    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    public void addClass(Class clazz) {
        // Rejecting null keeps every element of the array returned by getClasses non-null.
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    public ClassListEvent2 dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((AuthEventHandler) handler).handleAuth(this);
    }
}
