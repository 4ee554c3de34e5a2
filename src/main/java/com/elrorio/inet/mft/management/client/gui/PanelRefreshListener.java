package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelRefreshListener implements ActionListener {
    final AccountTemplateDialog owner;

    /**
     * creates new PanelRefreshListener
     */
    PanelRefreshListener(final AccountTemplateDialog owner) {
        this.owner = owner;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        AccountTemplateDialog.callOnVariablesClicked(owner);
    }
}
