/*
 * Keeps the add and add-all actions of an AccountSelectionPanel2 in step with its source list each
 * time the list selection changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ListSelectionHandler implements ListSelectionListener
{
    // outer class
    final AccountSelectionPanel2 owner;

    ListSelectionHandler(AccountSelectionPanel2 outer)
    {
        owner = outer;
    }

    public void valueChanged(ListSelectionEvent listselectionevent)
    {
        // Add is enabled only while an item is selected (index 0 or more); add-all is enabled
        // whenever the source list holds any item, even with nothing selected.
        boolean flag = AccountSelectionPanel2.sourceListOf(owner).getSelectedIndex() >= 0;
        AccountSelectionPanel2.addActionOf(owner).setEnabled(flag);
        AccountSelectionPanel2.addAllActionOf(owner).setEnabled(AccountSelectionPanel2.sourceListOf(owner).getModel().getSize() > 0);
    }
}
