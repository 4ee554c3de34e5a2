/*
 * Base for the virtual file system events. It stores the account, node and recursion flag, all
 * fixed at construction, plus a per-event string-keyed attribute map. fire hands the event to
 * iterateHandlers from AbstractEvent, and subclasses supply accept to cast each handler to their
 * own interface. The constructor also reads the static tracing flag and, when it is set, flips
 * AbstractEvent.toggled, which TimeoutEvent reads afterwards.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Map;
import java.util.Set;

public abstract class VfsEvent
    extends AbstractEvent {

    //==============================================================================
    //           Attributes
    //==============================================================================

    /**
     * Account corresponding to current request
     */
    private final Account account;

    /**
     * File/directory this event belongs to
     */
    private final VirtualFile node;

    /**
     * Recursion flag
     */
    private final boolean recursive;

    /**
     * Attributes associated with an event
     */
    private final Map<String, Object> attributes = CollectionTools.newMap();

    /**
     * Public, static and mutable, so it is shared by all events and read by every VfsEvent
     * constructor.
     */
    public static boolean tracing = false;

    //==============================================================================
    //           Methods : constructors
    //==============================================================================

    protected VfsEvent(EventContext context, Account account, VirtualFile node, boolean recursive) {
        super(context);

        // Read before the field assignments; if either null check throws, toggled is left
        // unchanged.
        boolean tracing = VfsEvent.tracing;

        Assert.notNull(account);
        this.account = account;
        Assert.notNull(node);
        this.node = node;
        this.recursive = recursive;

        if (tracing) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    //==============================================================================
    //           Methods : public
    //==============================================================================

    public VirtualFile getNode() {
        return node;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Get recursion flag
     */
    public boolean isRecursive() {
        return recursive;
    }

    /**
     * Returns set of attribute names
     */
    public Set<String> getAttributeNames() {
        // Returns the key set of the internal map, which by the Map contract is a view that
        // reflects later setAttribute calls.
        return attributes.keySet();
    }

    /**
     * Get attribute by its name
     */
    public <T> T getAttribute(String name) {
        // Unchecked cast: the caller picks T, and a mismatch surfaces as ClassCastException where
        // the result is used.
        return (T) attributes.get(name);
    }

    /**
     * Sets attribute value
     */
    public void setAttribute(String name, Object value) {
        Assert.isValidString(name);
        // Setting an existing name replaces its value.
        attributes.put(name, value);
    }

    public void fire() {
        iterateHandlers();
    }

}
