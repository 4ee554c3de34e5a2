package com.elrorio.inet.mft.management.client.gui.panels;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the row actions of a {@link StringListPanel} that fit the selected row. */
class TableSelectionListener implements ListSelectionListener {
    final StringListPanel owner;

    TableSelectionListener(StringListPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent event) {
        JTable table = StringListPanel.getTable(owner);
        int row = table.getSelectedRow();
        boolean selected = row != -1;
        StringListPanel.getAddAction(owner).setEnabled(selected && row > 0);
        StringListPanel.getRemoveAction(owner).setEnabled(selected && row < table.getRowCount() - 1);
        StringListPanel.getMoveUpAction(owner).setEnabled(selected);
        StringListPanel.getMoveDownAction(owner).setEnabled(selected);
    }
}
