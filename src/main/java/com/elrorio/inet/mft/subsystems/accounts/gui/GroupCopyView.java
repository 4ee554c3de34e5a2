package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;

public interface GroupCopyView {

    /**
     * Show dialog
     * Each user interractions notifies listener
     */
    void setVisible(Listener listener);

    /**
     * Intended to remove dialog from screen
     * (reverse to setVisible)
     */
    void setUnvisible();

    String getName();

    void setName(String name);

    boolean isCancelled();

    void setCancelled(boolean cancelled);

    Group[] getGroups();

    void setGroups(Group[] groups);

    void showBadNameError();

    void showNameExistsError(String name);

    public interface Listener {

        void onSubmit(GroupCopyView view);

        void onCancel(GroupCopyView view);

    }

}
