/*
 * Keeps a trigger panel's edit and delete actions enabled only while its table has a selected row;
 * the check runs again on every selection change, and getSelectedRow returns -1 when nothing is
 * selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TableSelectionListener implements ListSelectionListener {
    final JTable table;
    final TriggerContextPanel panel;

    TableSelectionListener(TriggerContextPanel panel, JTable table) {
        this.panel = panel;
        this.table = table;
    }

    public void valueChanged(ListSelectionEvent e) {
        boolean enabled = table.getSelectedRow() != -1;
        TriggerContextPanel.getEditAction(panel).setEnabled(enabled);
        TriggerContextPanel.getDeleteAction(panel).setEnabled(enabled);
    }
}
