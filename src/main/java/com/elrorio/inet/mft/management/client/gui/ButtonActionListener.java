/*
 * Action listener that sends every click on its button to the static cancel hook of the dialog it
 * was built with.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionListener implements ActionListener {

    final AccountTemplateDialog dialog;

    ButtonActionListener(AccountTemplateDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.callOnCancelClicked(dialog);
    }
}
