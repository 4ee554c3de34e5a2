package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A signed-in client left. */
public class UserLogoutEvent extends AbstractTransportEvent {

    private final ClientSessionContext session;
    private final Account account;

    public UserLogoutEvent(EventContext context, ClientSessionContext session, Account account) {
        super(context, session.getConnection());
        this.session = session;
        this.account = account;
    }

    public ClientSessionContext getSession() {
        return session;
    }

    /** The login of the account, or null when the session had none. */
    public String getUsername() {
        return account != null ? account.getLogin() : null;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UserLogoutEvent event);
    }
}
