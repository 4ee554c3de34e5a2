/*
 * Enables DirectoryMonitorsPanel's edit and remove actions only while its table has a selected
 * row. It re-checks on every selection change, including ones still adjusting.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener3 implements ListSelectionListener {

    final DirectoryMonitorsPanel owner;

    TableSelectionListener3(DirectoryMonitorsPanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent ev) {

        // -1 means no row is selected, which disables both actions.
        final boolean enabled = DirectoryMonitorsPanel.getTable(owner).getSelectedRow() != -1;

        DirectoryMonitorsPanel.getEditAction(owner).setEnabled(enabled);
        DirectoryMonitorsPanel.getRemoveAction(owner).setEnabled(enabled);
    }
}
