package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VirtualFileDialog$6 implements ActionListener {

    public void actionPerformed(ActionEvent event) {
        VirtualFileDialog._access$500(dialog);
    }

    final VirtualFileDialog dialog;

    VirtualFileDialog$6(VirtualFileDialog dialog) {
        this.dialog = dialog;
    }
}
