package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Passes the accounts owned by the given account.
 */
final class AccountParentFilter extends UnaryPredicate<Account> {
    private final Account parent;

    AccountParentFilter(Account parent) {
        this.parent = parent;
    }

    public boolean evaluate(Account account) {
        return parent.isOwnerOf(account);
    }
}
