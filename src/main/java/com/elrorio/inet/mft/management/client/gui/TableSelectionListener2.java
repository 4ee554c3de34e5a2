/*
 * Keeps four account buttons in step with the table selection: edit, import, delete and copy are
 * enabled only while a row is selected (getSelectedRow is not -1), and all four are disabled again
 * when the selection clears.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener2 implements ListSelectionListener {
    final AccountListPanel owner;

    TableSelectionListener2(AccountListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean enabled = AccountListPanel.getAccountTable(owner).getSelectedRow() != -1;

        AccountListPanel.getEditButton(owner).setEnabled(enabled);
        AccountListPanel.getImportButton(owner).setEnabled(enabled);
        AccountListPanel.getDeleteButton(owner).setEnabled(enabled);
        AccountListPanel.getCopyButton(owner).setEnabled(enabled);
    }
}
