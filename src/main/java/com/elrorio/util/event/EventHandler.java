package com.elrorio.util.event;

/**
 * Marks a handler that is bound to an event context for a class of events
 * (see {@link EventContext#bind(Class, EventHandler)}).
 */
public interface EventHandler {
}
