/*
 * Action listener that passes clicks on the panel's delete button to
 * VirtualFilesPanel.deleteButtonActionPerformed on the panel it was built with. It holds no state
 * of its own.
 */
package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFilesPanel$6 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        panel.deleteButtonActionPerformed();
    }

    final VirtualFilesPanel panel;

    VirtualFilesPanel$6(VirtualFilesPanel panel) {
        this.panel = panel;
    }
}
