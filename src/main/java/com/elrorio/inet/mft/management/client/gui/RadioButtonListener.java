/*
 * Passes the radio button that fired the action to FileSourcePanel.updateRadio for its owner; a
 * source that is not a JRadioButton throws ClassCastException.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class RadioButtonListener implements ActionListener {
    final FileSourcePanel owner;

    RadioButtonListener(FileSourcePanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        FileSourcePanel.updateRadio(owner, (JRadioButton) event.getSource());
    }
}
