package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A session's message.
 */
public class SessionMessageEvent extends EventObject {
    private final String message;

    public SessionMessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
