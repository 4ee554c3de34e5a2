package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A label from a session.
 */
public class SessionLabelEvent extends EventObject {
    private final String label;

    public SessionLabelEvent(Object source, String label) {
        super(source);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
