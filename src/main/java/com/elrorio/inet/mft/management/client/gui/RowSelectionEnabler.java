/*
 * Keeps a TriggerListPanel's start, stop and test actions enabled exactly while its table has a
 * selected row, since getSelectedRow gives -1 for none. The run button also needs the panel to
 * report that row as a current-time trigger. All state is read through the panel's static
 * accessors on each selection change.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionEnabler implements ListSelectionListener {

    final TriggerListPanel owner;

    RowSelectionEnabler(TriggerListPanel panel) {
        owner = panel;
    }

    public void valueChanged(ListSelectionEvent event) {
        int selectedRow = TriggerListPanel.getTable(owner).getSelectedRow();
        boolean isSelected = selectedRow != -1;
        TriggerListPanel.getStartAction(owner).setEnabled(isSelected);
        TriggerListPanel.getStopAction(owner).setEnabled(isSelected);
        TriggerListPanel.getTestAction(owner).setEnabled(isSelected);
        TriggerListPanel.getRunButton(owner).setEnabled(isSelected && TriggerListPanel.isCurrentTimeTrigger(owner, selectedRow));
    }
}
