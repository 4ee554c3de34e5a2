/*
 * Window listener that, when the user closes the window, calls the dialog's static accept hook
 * rather than a cancel path.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseWindowListener extends WindowAdapter {

    final AccountTemplateDialog dialog;

    CloseWindowListener(AccountTemplateDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AccountTemplateDialog.callAccept(dialog);
    }
}
