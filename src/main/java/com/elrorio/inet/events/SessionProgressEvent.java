package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * Progress of a session's transfer.
 */
public class SessionProgressEvent extends EventObject {
    public SessionProgressEvent(Object source) {
        super(source);
    }
}
