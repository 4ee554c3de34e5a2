/*
 * Keeps the owner's refresh, edit and remove actions enabled only while its table has a selected
 * row. getSelectedRow returns -1 when nothing is selected, which disables all three actions.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnablingListener implements ListSelectionListener {

    final DomainPanel2 owner;

    SelectionEnablingListener(DomainPanel2 owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        boolean selected = DomainPanel2.getTable(owner).getSelectedRow() != -1;
        
        DomainPanel2.getRefreshAction(this.owner).setEnabled(selected);
        DomainPanel2.getEditAction(this.owner).setEnabled(selected);
        DomainPanel2.getRemoveAction(this.owner).setEnabled(selected);
    }

}
