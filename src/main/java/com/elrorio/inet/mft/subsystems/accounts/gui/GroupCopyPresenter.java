package com.elrorio.inet.mft.subsystems.accounts.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.CancellationException;

public interface GroupCopyPresenter {

    /**
     * Copies group into a new group with a name entered by the user.
     * Throws CancellationException if the user cancels.
     */
    Group copy(Group group, Group[] groups)
            throws CancellationException;

}
