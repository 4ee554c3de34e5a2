/*
 * Immutable search-index key naming an account within a domain, dispatched to an
 * AccountKey$Handler by accept. Both strings must be non-null at construction and are only read
 * through getters.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class AccountKey implements IndexKey<AccountKey$Handler> {

    private final String domain;
    private final String account;

    // labels used by toString
    private final static String[] labels = new String[]{decode(prepare("")), decode(prepare(""))};

    public AccountKey(String domain, String account) {
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(account);
        this.account = account;
    }

    public Object accept(AccountKey$Handler handler) throws Visitable.VisitorException { return handler.visit(this); }

    public String getDomain() { return domain; }

    public String getAccount() { return account; }

    // -- object overrides
    @Override
    public String toString() {
        // Each value is followed by a single quote, and the text ends with a closing brace after
        // the account.
        return new StringBuilder().
            append(labels[0]).
            append(domain).
            append('\'').
            append(labels[1]).
            append(account).
            append('\'').
            append('}').toString();
    }

    /**
     * Only a one-character input is altered, by XOR with 31; other lengths pass through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 31);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (125, 73, 53, 84, 31), so index 6
     * uses 73; interning lets equal labels share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= i % 5 == 0 ? 125 : i % 5 == 1 ? 73 : i % 5 == 2 ? 53 : i % 5 == 3 ? 84 : 31;
        return new String(chars).intern();
    }

}
