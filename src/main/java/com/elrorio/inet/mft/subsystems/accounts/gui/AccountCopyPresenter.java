package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;

public interface AccountCopyPresenter {

    /**
     * Copies account into a new account with a login entered by the user.
     * Throws CancellationException if the user cancels.
     */
    Account copy(Account account, Account[] accounts)
            throws CancellationException;

}
