/*
 * Keeps four ConfigFlags actions in step with the table selection. On each change it reads the
 * selected row, enables remove and move for any selection, and enables the two positional actions
 * by the row's position.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ConfigTableSelectionListener implements ListSelectionListener {

    final ConfigFlags owner;

    ConfigTableSelectionListener(ConfigFlags configflags) {
        owner = configflags;
    }

    public void valueChanged(ListSelectionEvent event) {
        final int selectedRow = ConfigFlags.getTable(owner).getSelectedRow();
        final boolean selected = selectedRow != -1;
        // Only a row below the first qualifies; for example, row 0 selected leaves the first
        // action disabled.
        ConfigFlags.getFirstAction(owner).setEnabled(selected && selectedRow > 0);
        // With 3 rows and row 2 selected, 2 < 2 fails, so the second action is off on the last
        // row.
        ConfigFlags.getSecondAction(owner).setEnabled(selected & selectedRow < ConfigFlags.getTable(owner).getRowCount() - 1);
        ConfigFlags.getRemoveAction(owner).setEnabled(selected);
        ConfigFlags.getMoveAction(owner).setEnabled(selected);
    }
}
