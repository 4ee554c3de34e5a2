/*
 * Carries a non-null Account to handlers. dispatch walks the registered handlers, each receiving
 * the event through RecordEventHandler.onAccountEvent, and then checks that one of them marked it
 * handled through the public setHandled.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountEvent extends AbstractEvent {
    //region Fields
    private final Account account;
    //endregion
    //region Constructors
    public AccountEvent(EventContext context, Account account) {
        super(context);
        Assert.notNull(account);
        this.account = account;
    }
    //endregion
    //region Accessors
    public Account getAccount() {
        return account;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }
    //endregion
    //region Methods
    public AccountEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }
    //endregion
    //region Overrides of AbstractEvent
    @Override
    protected void accept(EventHandler handler) {
        ((RecordEventHandler) handler).onAccountEvent(this);
    }
    //endregion
}
