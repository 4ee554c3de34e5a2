/*
 * Refills the owner panel's restricted-directory data each time a new item is selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OwnerSelectionListener implements ItemListener {
    final AccountEditPanel owner;

    OwnerSelectionListener(AccountEditPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // Deselection events are skipped, so the refill runs once per change rather than twice.
        if (event.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        AccountEditPanel.fillRestrictDirOf(owner);
    }

}
