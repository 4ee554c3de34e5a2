package com.elrorio.util.gui.tools;

import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JPanel;

/**
 * Shows, in a panel with a card layout, the card named as the item selected.
 */
public class CardLayoutController implements ItemListener {

    private final JPanel panel;

    public CardLayoutController(JPanel panel) {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            ((CardLayout) panel.getLayout()).show(panel, String.valueOf(event.getItem()));
        }
    }

}
