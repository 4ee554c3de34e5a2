/*
 * Forwards every action event to the owning template dialog's OK handling through its static
 * callOnOkClicked accessor.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
    final AccountTemplateDialog owner;

    /**
     * creates new OkActionListener
     */
    OkActionListener(final AccountTemplateDialog owner) {
        this.owner = owner;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // The event itself is ignored; only the owner given at construction matters.
        AccountTemplateDialog.callOnOkClicked(owner);
    }
}
