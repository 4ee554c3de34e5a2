/*
 * Action listener that ignores the event's contents and calls AccountListPanel.copyAccountFrom for
 * the panel it was built with.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener {

    final AccountListPanel owner;

    DelegatingActionListener(AccountListPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        AccountListPanel.copyAccountFrom(owner);
    }
}
