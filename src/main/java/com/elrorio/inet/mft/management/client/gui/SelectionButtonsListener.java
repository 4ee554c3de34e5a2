package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the row buttons of an {@link IPAccessRulesPanel} that fit the selected rule. */
class SelectionButtonsListener implements ListSelectionListener {
    final IPAccessRulesPanel owner;

    SelectionButtonsListener(IPAccessRulesPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        JTable table = IPAccessRulesPanel.rulesTableOf(owner);
        int row = table.getSelectedRow();
        boolean selected = row != -1;
        IPAccessRulesPanel.editActionOf(owner).setEnabled(selected && row > 0);
        IPAccessRulesPanel.copyActionOf(owner).setEnabled(selected && row < table.getRowCount() - 1);
        IPAccessRulesPanel.importActionOf(owner).setEnabled(selected);
        IPAccessRulesPanel.clearActionOf(owner).setEnabled(selected);
    }
}
