/*
 * Action listener that passes clicks on the panel's add button to
 * VirtualFilesPanel.addButtonActionPerformed on the panel it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFilesPanel$4 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        panel.addButtonActionPerformed();
    }

    final VirtualFilesPanel panel;

    VirtualFilesPanel$4(VirtualFilesPanel panel) {
        this.panel = panel;
    }
}
