/*
 * Reacts to a selection change by loading the chosen action panel's data and then switching a
 * CardLayout panel to the card named by that item's string form.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class CardSwitchListener2 implements ItemListener {
    CardSwitchListener2(ClassSelectionDialog classSelectionDialog, JPanel jpanel) {
        owner = classSelectionDialog;
        cardPanel = jpanel;
    }

    public void itemStateChanged(ItemEvent itemevent) {
        CardLayout cardlayout = (CardLayout) cardPanel.getLayout();
        // The item must itself be an AbstractActionPanel, and its toString() must match the name
        // its card was added under, or show() finds no card and nothing changes.
        AbstractActionPanel abstractactionpanel = (AbstractActionPanel) itemevent.getItem();
        // Data is loaded before the card is shown. No state check is made, so a deselection event
        // reloads the outgoing panel too.
        abstractactionpanel.loadData();
        cardlayout.show(cardPanel, itemevent.getItem().toString());
    }

    final JPanel cardPanel;
    final ClassSelectionDialog owner;
}
