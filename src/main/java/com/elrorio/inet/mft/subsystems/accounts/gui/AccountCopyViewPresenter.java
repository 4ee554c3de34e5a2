package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.CancellationException;

/**
 * Asks for the login of the copy of an account, refusing an empty or taken login.
 */
public class AccountCopyViewPresenter
        implements AccountCopyPresenter, AccountCopyView.Listener {

    private final AccountCopyView view;

    public AccountCopyViewPresenter(AccountCopyView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public Account copy(Account account, Account[] accounts)
            throws CancellationException {
        view.setAccounts(accounts);
        view.setLogin("");
        view.setVisible(this);
        if (view.isCancelled()) {
            throw new CancellationException();
        }
        Account copy = new Account(account);
        copy.setLogin(view.getLogin().trim());
        return copy;
    }

    public void onSubmit(AccountCopyView view) {
        String login = view.getLogin().trim();
        if (login.length() == 0) {
            view.showBadLoginError();
            return;
        }
        for (Account account : view.getAccounts()) {
            if (account.getLogin().equals(login)) {
                view.showLoginExistsError(login);
                return;
            }
        }
        view.setCancelled(false);
        view.setUnvisible();
    }

    public void onCancel(AccountCopyView view) {
        view.setCancelled(true);
        view.setUnvisible();
    }

}
