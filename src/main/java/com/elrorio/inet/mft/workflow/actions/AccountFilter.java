package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * Passes the accounts that are expired (when asked for) or disabled (when asked for).
 */
final class AccountFilter extends UnaryPredicate<Account> {
    private final boolean expired;
    private final boolean disabled;

    AccountFilter(boolean expired, boolean disabled) {
        this.expired = expired;
        this.disabled = disabled;
    }

    public boolean evaluate(Account account) {
        return (expired && account.isExpired()) || (disabled && !account.isEnabled());
    }
}
