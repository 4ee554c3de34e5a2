package com.elrorio.inet.transfer2;

import com.elrorio.inet.Marker;
import com.elrorio.inet.TypedProcessor;
import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides access to its {@link TypedProcessor} instances based on the message class specified by each
 * handler instance.  It can be instantiated using the {@link #HandlerRegistry(TypedProcessor[])} constructor.
 */
public final class HandlerRegistry
{
    private Map handlersByType;

    /**
     * Creates a new instance backed by the specified instances for processing messages.  Each instance specifies the
     * type of messages for which it is valid so that invoking {@link #findHandler(Marker)} with that message will
     * return the specified processor.
     *
     * @param  handlers the handler instances.
     * @throws IllegalArgumentException if <code>handlers</code> is null.
     */
    public HandlerRegistry(final TypedProcessor[] handlers)
    {
        Assert.notNull(handlers);

        handlersByType = new HashMap();

        for (int i=0; i < handlers.length; i++) {
            final TypedProcessor handler;
            handler = handlers[i];

            handlersByType.put(handler.getType(), handler);
        }
    }

    /**
     * Returns the handlers represented by this instance.
     *
     * @return an array of <code>TypedProcessor</code> instances.
     */
    public TypedProcessor[] getHandlers()
    {
        final Collection handlerCollection;
        handlerCollection = handlersByType.values();

        return (TypedProcessor[])handlerCollection.toArray(new TypedProcessor[handlerCollection.size()]);
    }

    /**
     * Returns the handler that is responsible for processing the specified message.
     *
     * @param  message the message to be processed.
     * @return the handler (might be null).
     */
    public TypedProcessor findHandler(final Marker message)
    {
        return (TypedProcessor)handlersByType.get(message.getClass());
    }
}
