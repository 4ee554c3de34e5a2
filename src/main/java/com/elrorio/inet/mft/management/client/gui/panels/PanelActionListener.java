/*
 * Forwards every action event it receives to VariableSelectionPanel.showVariableDialog for the
 * panel it was given at construction.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener implements ActionListener {
    final VariableSelectionPanel controller;

    PanelActionListener(VariableSelectionPanel controller) {
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent e) {
        VariableSelectionPanel.showVariableDialog(controller);
    }
}
