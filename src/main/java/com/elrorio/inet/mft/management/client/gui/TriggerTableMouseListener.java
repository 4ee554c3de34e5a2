/*
 * Lets a user toggle a trigger's enabled state by double-clicking its cell in column 2 of the
 * trigger table. The click flips the Trigger object held by the panel's model, then refreshes the
 * table and restores the row selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class TriggerTableMouseListener extends MouseAdapter
{
    TriggerTableMouseListener(TriggerListPanel triggerListPanel)
    {
        panel = triggerListPanel;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent)
    {
        // Only the second click of a sequence matches; a triple click reports a count of 3 and
        // does not toggle again.
        if(SwingUtilities.isLeftMouseButton(mouseEvent) && mouseEvent.getClickCount() == 2)
        {
            // Row and column come from the table's current selection, which the first click
            // already set, not from the mouse position.
            int selectedRow = TriggerListPanel.getTable(panel).getSelectedRow();
            int selectedColumn = TriggerListPanel.getTable(panel).getSelectedColumn();
            if(selectedRow != -1 && selectedColumn == 2)
            {
                Trigger trigger = TriggerListPanel.getTriggerModel(panel).getTrigger(selectedRow);
                trigger.setEnabled(!trigger.isEnabled());
                // The Trigger is changed in place, so the table must be told to redraw. A full
                // data change also clears the JTable selection, which the next line puts back.
                TriggerListPanel.getTriggerModel(panel).fireTableDataChanged();
                TriggerListPanel.getTable(panel).getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
            }
        }
    }

    final TriggerListPanel panel;
}
