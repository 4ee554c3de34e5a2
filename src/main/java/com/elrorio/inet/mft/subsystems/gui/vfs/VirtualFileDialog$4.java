package com.elrorio.inet.mft.subsystems.gui.vfs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class VirtualFileDialog$4 extends FocusAdapter {

    @Override
    public void focusGained(FocusEvent event) {
        VirtualFileDialog._access$300(dialog, event);
    }

    final VirtualFileDialog dialog;

    VirtualFileDialog$4(VirtualFileDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
