/*
 * Domain event for a disabled account. Its three getters read the login, email address and
 * username from the account, and each returns an empty string when the account is null, so
 * listeners never get null from them.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {
    private final Account account;

    public AccountDisabledEvent(EventContext eventContext, Account account) {
        super(eventContext);
        this.account = account;
    }

    public String getUsername() {
        return account != null ? account.getLogin() : "";
    }

    public String getUsernameEmail() {
        return account != null ? account.getEmailAddress() : "";
    }

    public String getUsernameName() {
        return account != null ? account.getUsername() : "";
    }

    /**
     * The cast assumes every handler bound for this event is an AccountDisabledHandler; any other
     * handler type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((AccountDisabledHandler) eventHandler).handle(this);
    }
}
