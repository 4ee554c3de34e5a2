/*
 * Action listener that, on every action event, asks the given trigger list panel to run its
 * selected trigger.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListener2 implements ActionListener {
    final TriggerListPanel panel;

    PanelActionListener2(TriggerListPanel param) {
        panel = param;
    }

    public void actionPerformed(ActionEvent e) {
        panel.runSelectedTrigger();
    }
}
