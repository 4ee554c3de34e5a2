package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A user changed the password of an account (the new password is not kept). */
public class UserPasswordChangedEvent extends AbstractDomainEvent {

    private final Account account;

    public UserPasswordChangedEvent(EventContext context, Account account, String password) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }

    public String getUsername() {
        return account.getLogin();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(UserPasswordChangedEvent event);
    }
}
