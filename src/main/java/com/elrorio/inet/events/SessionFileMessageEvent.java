package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A session's message about a file.
 */
public class SessionFileMessageEvent extends EventObject {
    private final String message;

    public SessionFileMessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
