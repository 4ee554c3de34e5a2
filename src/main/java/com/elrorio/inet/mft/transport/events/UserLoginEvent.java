package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A client tried to sign in: whether it succeeded, and why not. */
public class UserLoginEvent extends AbstractTransportEvent {

    private final ClientSessionContext session;
    private final String username;
    private final boolean success;
    private final String message;

    public UserLoginEvent(EventContext context, ClientSessionContext session, String username, Account account, boolean success, String message) {
        super(context, session.getConnection());
        this.session = session;
        this.username = username;
        this.success = success;
        this.message = message;
    }

    public ClientSessionContext getSession() {
        return session;
    }

    /** The login the client gave. */
    public String getUsername() {
        return username;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UserLoginEvent event);
    }
}
