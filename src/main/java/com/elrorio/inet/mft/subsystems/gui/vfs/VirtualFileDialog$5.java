package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFileDialog$5 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        VirtualFileDialog._access$400(dialog);
    }

    final VirtualFileDialog dialog;

    VirtualFileDialog$5(VirtualFileDialog dialog) {
        this.dialog = dialog;
    }
}
