/*
 * An action listener that forwards every action event to the static
 * AccountTemplateDialog.callAccept, passing the dialog captured at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {

    final AccountTemplateDialog panel;

    PanelActionListener(AccountTemplateDialog obj) {
        panel = obj;
    }

    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.callAccept(panel);
    }
}
