package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFileDialog$3 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        VirtualFileDialog._access$200(dialog);
    }

    final VirtualFileDialog dialog;

    VirtualFileDialog$3(VirtualFileDialog dialog) {
        this.dialog = dialog;
    }
}
