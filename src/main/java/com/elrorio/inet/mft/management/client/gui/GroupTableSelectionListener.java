package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the buttons of a {@link GroupListPanel} that act on the selected group. */
class GroupTableSelectionListener implements ListSelectionListener {
    final GroupListPanel owner;

    GroupTableSelectionListener(GroupListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean enabled = GroupListPanel.getTable(owner).getSelectedRow() != -1;

        GroupListPanel.getEditButton(owner).setEnabled(enabled);
        GroupListPanel.getExtraButton(owner).setEnabled(enabled);
        GroupListPanel.getDeleteButton(owner).setEnabled(enabled);
        GroupListPanel.getCopyButton(owner).setEnabled(enabled);
    }
}
