/*
 * Confirms the owning SelectionDialog through SelectionDialog.confirm2 on a double click; single
 * clicks do nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickOpener extends MouseAdapter {

    final SelectionDialog owner;

    DoubleClickOpener(SelectionDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // The check is at least two, so a triple click also confirms.
        if (e.getClickCount() >= 2) {

            SelectionDialog.confirm2(owner);
        }
    }
}
