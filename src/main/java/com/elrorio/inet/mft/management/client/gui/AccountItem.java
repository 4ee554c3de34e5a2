/*
 * Wraps a non-null Account as a selectable list row, with username, login and owner read straight
 * from the wrapped account. Equality and hash code come only from the account, so two items for
 * equal accounts match whatever their selection state, and toggling selection never moves an item
 * in a hash-based collection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class AccountItem {

    private final Account account;
    private boolean selected;

    public AccountItem(Account account) {
        // Failing fast here lets the delegating getters, equals and hashCode use the account
        // without null checks.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getUsername() {
        return account.getUsername();
    }

    public String getLogin() {
        return account.getLogin();
    }

    public String getOwner() {
        return account.getOwner();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountItem that = (AccountItem) o;

        if (!account.equals(that.account)) return false;

        return true;
    }

    public int hashCode() {
        return account.hashCode();
    }
}
