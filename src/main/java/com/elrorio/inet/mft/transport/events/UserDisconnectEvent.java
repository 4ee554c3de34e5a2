package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A client's connection closed. */
public class UserDisconnectEvent extends AbstractTransportEvent {

    private final String reason;

    public UserDisconnectEvent(EventContext context, Connection connection, String reason) {
        super(context, connection);
        this.reason = reason;
    }

    /** What the session knew of its user when it closed ("" when nobody signed in). */
    public String getReason() {
        return reason;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UserDisconnectEvent event);
    }
}
