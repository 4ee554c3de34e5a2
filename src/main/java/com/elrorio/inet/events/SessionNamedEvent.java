package com.elrorio.inet.events;

import java.util.EventObject;

/**
 * A named item of a session.
 */
public class SessionNamedEvent extends EventObject {
    private final String name;

    public SessionNamedEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
