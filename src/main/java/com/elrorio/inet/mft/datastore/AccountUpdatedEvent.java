/*
 * Event that announces a stored or changed Account. It wraps a non-null account, reads name and
 * login from it on demand, and sends itself to an AccountUpdatedEventHandler in accept.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class AccountUpdatedEvent extends AbstractDomainEvent {

	public static int unbindCount = 0;

    private final Account account;

    public AccountUpdatedEvent(EventContext context, Account account) {
        super(context);
        // Rejecting null here lets the getters below call the account directly.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getName() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    /**
     * A handler bound to this event that is not an AccountUpdatedEventHandler makes this cast
     * throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AccountUpdatedEventHandler) handler).handle(this);
    }

}
