/*
 * Carries an account and a password to PasswordRequestHandler callbacks; accept returns the
 * handler's boolean answer unchanged, and an unhandled request is quietly ignored.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class AccountPasswordRequest implements Request<PasswordRequestHandler> {
    private final Account account;
    private final String password;


    /**
     * Only the password is checked for null here; the account may be null.
     */
    public AccountPasswordRequest(Account account, String password) {
        this.account = account;
        Assert.notNull(password);
        this.password = password;
    }

    public boolean accept(PasswordRequestHandler handler, EventContext ctx) throws Request.RequestException {
        return handler.onPasswordRequest(this, ctx);
    }

    public void onNotHandled() throws Request.RequestException {
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Returns a new char array on each call, so a caller can wipe its copy without changing the
     * stored password.
     */
    public char[] getPasswordChars() {
        return password.toCharArray();
    }
}
