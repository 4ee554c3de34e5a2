package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A text from a session.
 */
public class SessionTextEvent extends EventObject {
    private final String text;

    public SessionTextEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
