/*
 * Action listener that passes clicks on the panel's up button to
 * VirtualFilesPanel.upButtonActionPerformed on the panel it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFilesPanel$2 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        panel.upButtonActionPerformed();
    }

    final VirtualFilesPanel panel;

    VirtualFilesPanel$2(VirtualFilesPanel panel) {
        this.panel = panel;
    }
}
