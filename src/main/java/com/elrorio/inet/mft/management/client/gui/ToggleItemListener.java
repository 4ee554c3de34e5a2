/*
 * Calls AccountTemplateDialog.callAutoFillRestrictDir for the owning dialog each time the watched
 * item becomes selected; deselection events are ignored.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ToggleItemListener implements ItemListener {
    final AccountTemplateDialog owner;

    ToggleItemListener(AccountTemplateDialog owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            AccountTemplateDialog.callAutoFillRestrictDir(owner);
        }
    }
}
