/*
 * A named event context that keeps its own handler registry and a map of arbitrary attributes, and
 * may point to an enclosing context. Handlers are bound per event or request class through the
 * registry, and post looks up the handlers for the posted object's exact runtime class and
 * dispatches to them in order. A request stops at the first handler whose accept returns true and
 * otherwise gets onNotHandled.
 */
package com.elrorio.util.event;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonEventContext implements EventContext {

    private final String name;
    /**
     * Not final, since setEnclosedContext may replace it; this class only stores and returns it.
     */
    private EventContext enclosedContext;
    private final Registry registry;
    /**
     * A HashMap, so null keys and values are allowed and the order seen through attributes() is
     * unspecified.
     */
    private final Map<Object, Object> attributes;
    public static boolean flag;
    private static final String prefix = xorDecode(toXorChars("") );

    public CommonEventContext(String name, EventContext enclosedContext) {
        this.name = name;
        this.enclosedContext = enclosedContext;
        this.registry = new Registry();
        this.attributes = new HashMap<Object, Object>();
    }

    public CommonEventContext(String name) {
        this(name, null);
    }

    /**
     * With a null name, toString shows the text null in place of the name.
     */
    public CommonEventContext() {
        this(null, null);
    }

    public String getName() {
        return name;
    }

    public EventContext getEnclosedContext() {
        return enclosedContext;
    }

    public void setEnclosedContext(EventContext enclosedContext) {
        this.enclosedContext = enclosedContext;
    }

    public <H extends Event.EventHandler> void attach(H handler, Class<? extends Event<H>> clazz) {
        registry.bind(handler, clazz);
    }

    public <H extends Event.EventHandler> void detach(H handler, Class<? extends Event<H>> clazz) {
        registry.unbind(handler, clazz);
    }

    public <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<H>> clazz) {
        registry.bind(handler, clazz);
    }

    public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<H>> clazz) {
        registry.unbind(handler, clazz);
    }

    public void clearHandlers() {
        registry.clear();
    }

    public void bind(Class clazz, EventHandler handler) {
        registry.bind(handler, clazz);
    }

    public void unbind(Class clazz, EventHandler handler) {
        registry.unbind(handler, clazz);
    }

    /**
     * Lookup uses the exact class, so handlers bound to a superclass are not found for a subclass;
     * the result is null when nothing is bound. The registry replaces rather than edits its
     * collections, so iterating the result is unaffected by later bind or unbind calls.
     */
    public <H> Collection<H> getHandlers(Class clazz) {
        return registry.getHandlers(clazz);
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        int counter = PermissionRequest.counter;
        Collection handlers = getHandlers(event.getClass());
        // No handlers bound, so the event is returned untouched.
        if (handlers == null) return event;
        for (Iterator iter = handlers.iterator(); iter.hasNext();) {
            H handler = (H) iter.next();
            event.accept(handler, this);
            if (counter != 0) break;
        }
        return event;
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request)
        throws Request.RequestException
    {
        int counter = PermissionRequest.counter;
        Collection handlers = getHandlers(request.getClass());
        if (handlers != null) {
            for (Iterator iter = handlers.iterator(); iter.hasNext();) {
                H handler = (H) iter.next();
                boolean handled = request.accept(handler, this);
                // A true result ends dispatch at once and skips onNotHandled.
                if (handled) return request;
                if (counter != 0) break;
            }
        }
        // Reached when no handlers are bound or when no handler's accept returned true.
        request.onNotHandled();
        return request;
    }

    public Object getAttribute(Object attribute) {
        return attributes.get(attribute);
    }

    public Object removeAttribute(Object attribute) {
        return attributes.remove(attribute);
    }

    /**
     * Returns this so several setAttribute calls can be chained.
     */
    public CommonEventContext setAttribute(Object attribute, Object value) {
        attributes.put(attribute, value);
        return this;
    }

    /**
     * Iterates the live key set, so removing through the iterator removes the attribute, while
     * changing the map in any other way during iteration makes the iterator fail fast.
     */
    public Iterator<Object> attributes() {
        return attributes.keySet().iterator();
    }

    public void clearAttributes() {
        attributes.clear();
    }

    public String toString() {
        // Appends the name, a quote and a closing brace to the prefix.
        return prefix + name + '\'' + '}';
    }

    private static char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1)
            array[0] ^= 38;
        return array;
    }

    private static String xorDecode(char[] array) {
        char[] stringArray = array;
        int numberChars = stringArray.length;
        for (int i = 0; i < numberChars; i++) {
            int intChar = stringArray[i];
            switch (i % 5) {
                case 0: intChar ^= 56; break;
                case 1: intChar ^= 45; break;
                case 2: intChar ^= 64; break;
                case 3: intChar ^= 9; break;
                default: intChar ^= 38; break;
            }
            stringArray[i] = (char) intChar;
        }
        return new String(stringArray).intern();
    }

}
