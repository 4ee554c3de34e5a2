/*
 * Forwards every action event to signSelectedKey on the PgpKeyringPanel it was given, ignoring the
 * event's contents.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondaryActionListener implements ActionListener {

    final PgpKeyringPanel panel;

    SecondaryActionListener(PgpKeyringPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent ae) {
        panel.signSelectedKey();
    }
}
