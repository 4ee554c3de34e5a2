/*
 * Holds the plan to re-enable one named account after a delay. The deadline is fixed at
 * construction, and isExpired reports when it has passed. enableAccount then fetches the account
 * through an AccountRequest posted on the event context, marks it enabled and dispatches an
 * AccountEvent. Equality and the hash use only the account name, so a set of these holds at most
 * one pending entry per account whatever the deadlines.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.EventContext;

class DelayedAccountEnable {

    private final String accountName;
    private final long expiresAt;

    DelayedAccountEnable(String accountName, long delayMillis) {
        this.accountName = accountName;
        this.expiresAt = System.currentTimeMillis() + delayMillis;
    }

    public boolean isExpired() {
        // The entry counts as expired from the exact deadline millisecond onward.
        return expiresAt <= System.currentTimeMillis();
    }

    public void enableAccount(EventContext context) throws Exception {
        // Exceptions from posting the request or from dispatching reach the caller, and the
        // enabled flag is not set if the lookup throws.
        AccountRequest accountRequest = context.post(new AccountRequest(accountName));
        Account account = accountRequest.getAccount();
        account.setEnabled(true);
        // The event is dispatched after the flag is set, so its handlers see the account already
        // enabled.
        new AccountEvent(context, account).dispatch();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DelayedAccountEnable that = (DelayedAccountEnable) o;

        // expiresAt is deliberately ignored, matching hashCode, so two entries for one name are
        // equal even with different deadlines.
        if (!accountName.equals(that.accountName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return accountName.hashCode();
    }

    @Override
    public String toString() {
        // Joins a label, the quoted account name and the deadline in epoch milliseconds.
        return encryptedStrings[1] + accountName + '\'' + encryptedStrings[0] + expiresAt + "";
    }

    private final static String[] encryptedStrings;

    static {
        encryptedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'u';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with a key chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 104 : i % 5 == 1 ? 4 : i % 5 == 2 ? 10 : i % 5 == 3 ? 86 : 117;
        return new String(chars).intern();
    }

}
