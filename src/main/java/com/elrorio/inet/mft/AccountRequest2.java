/*
 * Wraps a non-null account for AccountRequestHandler2 callbacks; accept returns whatever the
 * handler's handle method reports.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountRequest2 implements Request<AccountRequestHandler2> {
    private final Account account;


    public AccountRequest2(Account account) {
        Assert.notNull(account);
        this.account = account;
    }

    public boolean accept(AccountRequestHandler2 handler, EventContext ctx) throws Request.RequestException {
        return handler.handle(this, ctx);
    }

    /**
     * Unlike the password request, going unhandled is an error here: it throws
     * RequestNotHandledException carrying this request.
     */
    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public Account getAccount() {
        return account;
    }
}
