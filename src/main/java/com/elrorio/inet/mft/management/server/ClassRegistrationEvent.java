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
public class ClassRegistrationEvent extends AbstractEvent {

    private final List classes = new ArrayList();

    /**
     * Constructs instance
     *
     * @param context context to dispatch
     */
    public ClassRegistrationEvent(EventContext context) {
        super(context);
    }

    /**
     * @return array of collected {@link Class}
     */
    public Class[] getClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * Adds {@link Class} to collection
     *
     * @param clazz {@link Class} descriptor
     */
    public void addClass(Class clazz) {
        Assert.notNull(clazz);
        classes.add(clazz);
    }

    /**
     * Dispatches this event to registered handlers
     *
     * @return this event instance
     */
    public ClassRegistrationEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceRegistrationHandler) handler).register(this);
    }
}
