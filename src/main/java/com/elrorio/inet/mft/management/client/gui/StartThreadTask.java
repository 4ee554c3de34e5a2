/*
 * Runnable that makes the main frame given at construction visible when run.
 */
package com.elrorio.inet.mft.management.client.gui;

class StartThreadTask implements Runnable {

    final MainFrame window;

    StartThreadTask(MainFrame mainFrame) {
        window = mainFrame;
    }

    public void run() {
        window.setVisible(true);
    }
}
