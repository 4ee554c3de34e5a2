/*
 * Collects Class objects from event handlers. A caller builds the event on a context and calls
 * dispatch(), which runs iterateHandlers. Each handler is reached through accept as a
 * ClassListEventHandler and may call addClass. getClasses then returns what was gathered, in the
 * order it was added.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ClassListEvent extends AbstractEvent {

    //
    // fields
    //

    private final List classes;

    //
    // ctor
    //

    public ClassListEvent(EventContext context) {
        super(context);
        classes = new ArrayList();
    }

    //
    // getters and setters
    //

    public Class[] getClasses() {
        // A new array is built on every call, so changing the returned array leaves the internal
        // list untouched.
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    //
    // business methods
    //

    public void addClass(Class clazz) {
        // Null classes are refused before they are stored.
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    public ClassListEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ClassListEventHandler)eventHandler).handle(this);
    }
}
