/*
 * Key listener on a trigger table that flips a trigger's enabled flag when space is typed on the
 * enabled column, then restores the row selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TriggerToggleKeyListener extends KeyAdapter {

    final TriggerListPanel panel;

    TriggerToggleKeyListener(TriggerListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyTyped(KeyEvent event) {
        if (event.getKeyChar() != ' ') {
            return;
        }

        int row = TriggerListPanel.getTable(panel).getSelectedRow();
        int column = TriggerListPanel.getTable(panel).getSelectedColumn();
        // Space toggles the enabled flag only in the third column
        if (row == -1 || column != 2) {
            return;
        }
        Trigger trigger = TriggerListPanel.getTriggerModel(panel).getTrigger(row);
        trigger.setEnabled(!trigger.isEnabled());
        // fireTableDataChanged makes JTable clear its selection, so the row is selected again on
        // the next line to keep it highlighted.
        TriggerListPanel.getTriggerModel(panel).fireTableDataChanged();
        TriggerListPanel.getTable(panel).getSelectionModel().setSelectionInterval(row, row);
    }

}
