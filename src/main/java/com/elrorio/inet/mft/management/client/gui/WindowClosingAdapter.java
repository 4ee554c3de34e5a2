/*
 * Handles the window close button by running a new QuitAction for the frame's context with a null
 * event, so QuitAction's actionPerformed must accept null.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingAdapter extends WindowAdapter {
    final MainFrame owner;

    WindowClosingAdapter(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        new QuitAction(MainFrame.contextOf(owner)).actionPerformed(null);
    }
}
