package com.elrorio.inet.event;

import java.util.EventObject;

/**
 * An event of a file transfer client, given to each of its {@link ClientListener}s.
 */
public abstract class ClientEvent extends EventObject {

    protected ClientEvent(Object source) {
        super(source);
    }

    /** Calls the listener's method for this event. */
    public abstract void dispatch(ClientListener listener);
}
