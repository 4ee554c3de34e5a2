/*
 * Keeps the two remove actions of an AccountSelectionPanel2 in step with its target list: remove
 * is enabled only while an item is selected, and remove-all only while the list holds entries.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionUpdater implements ListSelectionListener {
    final AccountSelectionPanel2 owner;

    ListSelectionUpdater(AccountSelectionPanel2 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = AccountSelectionPanel2.targetListOf(this.owner).getSelectedIndex() >= 0;
        AccountSelectionPanel2.removeActionOf(this.owner).setEnabled(enabled);
        AccountSelectionPanel2.removeAllActionOf(this.owner).setEnabled(AccountSelectionPanel2.targetListOf(this.owner).getModel().getSize() > 0);
    }
}
