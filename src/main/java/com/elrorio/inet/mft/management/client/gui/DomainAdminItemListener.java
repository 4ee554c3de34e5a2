/*
 * Refills the owning account selection panel's restricted directory whenever a new item is
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DomainAdminItemListener implements ItemListener
{
    DomainAdminItemListener(AccountSelectionPanel accountSelectionPanel)
    {
        owner = accountSelectionPanel;
    }

    public void itemStateChanged(ItemEvent itemevent)
    {
        // 1 is ItemEvent.SELECTED, so only the newly selected item triggers the refill, not the
        // paired deselection event.
        if(itemevent.getStateChange() == 1)
            AccountSelectionPanel.fillRestrictDir(owner);
    }

    final AccountSelectionPanel owner;
}
