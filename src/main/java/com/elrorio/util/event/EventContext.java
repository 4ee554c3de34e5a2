package com.elrorio.util.event;

import java.util.Collection;
import java.util.Iterator;

/**
 * A context on which events are fired and posted: it keeps the handlers bound to each class of
 * events and requests, and a set of attributes.
 */
public interface EventContext {

    String getName();

    EventContext getEnclosedContext();

    void setEnclosedContext(EventContext enclosedContext);

    /** Binds a handler to the events of a class fired on this context. */
    void bind(Class clazz, EventHandler handler);

    void unbind(Class clazz, EventHandler handler);

    <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<H>> clazz);

    <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<H>> clazz);

    <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<H>> clazz);

    <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<H>> clazz);

    void clearHandlers();

    /** @return the handlers bound to the class, or null if there are none */
    <H> Collection<H> getHandlers(Class clazz);

    /** Gives the event to each handler attached for its class. */
    <H extends Event.EventHandler, E extends Event<H>> E post(E event);

    /**
     * Gives the request to the handlers attached for its class until one handles it.
     *
     * @throws Request.RequestException if a handler fails, or none handles the request
     */
    <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException;

    Iterator<Object> attributes();

    Object getAttribute(Object attribute);

    EventContext setAttribute(Object attribute, Object value);

    Object removeAttribute(Object attribute);

    void clearAttributes();

}
