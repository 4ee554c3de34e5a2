/*
 * Sends every selection change in the panel's table to VirtualFilesPanel.rowSelected, so the
 * button states follow the selected row.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class VirtualFilesPanel$1 implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent event) {
        panel.rowSelected();
    }

    final VirtualFilesPanel panel;

    VirtualFilesPanel$1(VirtualFilesPanel panel) {
        this.panel = panel;
    }
}
