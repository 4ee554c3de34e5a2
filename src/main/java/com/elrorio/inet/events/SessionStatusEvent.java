package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A change of a session's status.
 */
public class SessionStatusEvent extends EventObject {
    public SessionStatusEvent(Object source) {
        super(source);
    }
}
