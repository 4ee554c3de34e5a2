/*
 * Passes every item-state change from a template chooser to AccountSelectionPanel.applyTemplate,
 * after casting the item to AccountTemplate. The state change is not checked, so deselections are
 * forwarded as well.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AccountTemplateSelectionListener implements ItemListener {

    final AccountSelectionPanel owner;

    AccountTemplateSelectionListener(AccountSelectionPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {

        final AccountTemplate value = (AccountTemplate) (e.getItem());

        AccountSelectionPanel.applyTemplate(owner, value);
    }
}
