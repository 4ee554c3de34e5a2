package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * This event is fired to collect {@link Class} references from its handlers
 */
public class ClassSetEvent extends AbstractEvent {

    private final List classes = new ArrayList();

    /**
     * Constructs instance
     *
     * @param context context to dispatch
     */
    public ClassSetEvent(EventContext context) {
        super(context);
    }

    /**
     * @return array of stored {@link Class}
     */
    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * Adds {@link Class} to this event
     *
     * @param clazz added {@link Class} instance
     */
    public void addClass(Class clazz) {
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    /**
     * Dispatches this event to registered handlers
     *
     * @return this dispatched instance
     */
    public ClassSetEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ClassSetEventHandler) handler).handleClassSetEvent(this);
    }
}
