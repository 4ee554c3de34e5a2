/*
 * Action listener that passes clicks on the panel's down button to
 * VirtualFilesPanel.downButtonActionPerformed on the panel it was built with.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFilesPanel$3 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        panel.downButtonActionPerformed();
    }

    final VirtualFilesPanel panel;

    VirtualFilesPanel$3(VirtualFilesPanel panel) {
        this.panel = panel;
    }
}
