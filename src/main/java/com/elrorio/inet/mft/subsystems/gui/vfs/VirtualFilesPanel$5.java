/*
 * Action listener that passes clicks on the panel's edit button to
 * VirtualFilesPanel.editButtonActionPerformed on the panel it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFilesPanel$5 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        panel.editButtonActionPerformed();
    }

    final VirtualFilesPanel panel;

    VirtualFilesPanel$5(VirtualFilesPanel panel) {
        this.panel = panel;
    }
}
