package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A link in a session.
 */
public class SessionLinkEvent extends EventObject {
    private final String name;
    private final String path;

    public SessionLinkEvent(Object source, String name, String path) {
        super(source);
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
