/*
 * ItemListener that switches a CardLayout panel to the card whose name is the string form of the
 * changed item.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener implements ItemListener {
    final JPanel cardPanel;

    final ResourceTypePanel owner;

    CardSwitchListener(ResourceTypePanel owner, JPanel cardPanel) {
        this.owner = owner;
        this.cardPanel = cardPanel;
    }

    public void itemStateChanged(ItemEvent e) {
        CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
        // The state change is not checked, so deselection events switch cards too. The card left
        // visible is the one for the last event received. cardPanel must use a CardLayout, or the
        // cast throws.
        cardLayout.show(cardPanel, e.getItem().toString());
    }
}
