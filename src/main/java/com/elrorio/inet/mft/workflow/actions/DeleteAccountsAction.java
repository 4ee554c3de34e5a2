/*
 * Walks the accounts of the action's domain. execute fires an AccountArrayEvent, copies the
 * accounts accepted by an AccountFilter built from deleteExpired and deleteDisabled, and passes
 * each one to delete. delete fires a TemplateLookupEvent for the account's login. When
 * deleteOwnedAccounts is set, delete recurses into the accounts that AccountParentFilter accepts
 * for it. Each method reads the shared static flag AbstractRemoteAction.breakLoops on entry, and
 * when it is true its loop stops after the first account.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.TemplateLookupEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.ArrayIterator;
import com.elrorio.util.collections.FilterIterator;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.util.Iterator;

public class DeleteAccountsAction extends AbstractAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * These two flags feed the AccountFilter in execute; deleteOwnedAccounts only controls the
     * recursion in delete.
     */
    private boolean deleteExpired;
    private boolean deleteDisabled;
    private boolean deleteOwnedAccounts;

    public String getDescription() {
        return DESCRIPTION;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public boolean getDeleteExpired() {
        return deleteExpired;
    }

    public void setDeleteExpired(boolean deleteExpired) {
        this.deleteExpired = deleteExpired;
    }

    public boolean getDeleteDisabled() {
        return deleteDisabled;
    }

    public void setDeleteDisabled(boolean deleteDisabled) {
        this.deleteDisabled = deleteDisabled;
    }

    public boolean getDeleteOwnedAccounts() {
        return deleteOwnedAccounts;
    }

    public void setDeleteOwnedAccounts(boolean deleteOwnedAccounts) {
        this.deleteOwnedAccounts = deleteOwnedAccounts;
    }

    @Override
    protected void execute() throws Exception {
        // The flag is read once per call, so a change made while the loop runs is not seen.
        boolean breakLoop = AbstractRemoteAction.breakLoops;
        for (Iterator iterator = Algorithms.copyIf(new AccountArrayEvent(domain).fire().getAccounts(),
                new AccountFilter(deleteExpired, deleteDisabled)).iterator(); iterator.hasNext(); ) {
            Account account = (Account) iterator.next();
            delete(account);
            if(breakLoop) break;
        }
    }

    /**
     * Recursion goes one level deeper for each chain of accounts accepted by AccountParentFilter,
     * and each level fires a new AccountArrayEvent.
     */
    private void delete(Account account) {
        boolean breakLoop = AbstractRemoteAction.breakLoops;
        TemplateLookupEvent lookup = new TemplateLookupEvent(domain, account.getLogin());
        lookup.fire();
        if (getDeleteOwnedAccounts()) {
            Iterator iterator = getChildren(account);
            while (iterator.hasNext()) {
                delete((Account) iterator.next());
                if(breakLoop) break;
            }
        }
    }

    /**
     * Fetches the full account list again on every call and wraps its iterator so that only
     * accounts accepted by AccountParentFilter for this account come through.
     */
    private Iterator getChildren(Account account) {
        Iterator children = ArrayIterator.iterator(new AccountArrayEvent(domain).fire().getAccounts());
        return FilterIterator.adapt(children, new AccountParentFilter(account));
    }

    static {
        DESCRIPTION = DeleteAccountsAction.decodeString(DeleteAccountsAction.xorChars(""));
        // Three BooleanField entries with flag false; unlike the file actions, no
        // LOG_ACTION_DESCRIPTOR is appended.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(DeleteAccountsAction.decodeString(DeleteAccountsAction.xorChars("")), false, new BooleanField()),
                new PropertyDescriptor(DeleteAccountsAction.decodeString(DeleteAccountsAction.xorChars("")), false, new BooleanField()),
                new PropertyDescriptor(DeleteAccountsAction.decodeString(DeleteAccountsAction.xorChars("")), false, new BooleanField())
        };
    }

    /**
     * Only a one-character input has its character XORed with 55.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 55;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index mod 5 (57, 43, 106, 112, 55); index
     * 8 uses 112. Returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int i = 0, len = chars.length;
        for (; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? 57 : i % 5 == 1 ? 43 : i % 5 == 2 ? 106 : i % 5 == 3 ? 112 : 55;
        }
        return new String(chars).intern();
    }
}
