package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Account;

public interface AccountCopyView {

    /**
     * Shows the dialog; each user interaction notifies the listener.
     */
    void setVisible(Listener listener);

    void setUnvisible();

    String getLogin();

    void setLogin(String login);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    Account[] getAccounts();

    void setAccounts(Account[] accounts);

    void showBadLoginError();

    void showLoginExistsError(String login);

    public interface Listener {

        void onSubmit(AccountCopyView view);

        void onCancel(AccountCopyView view);

    }

}
