/*
 * Runnable that fires an ApplicationDisposedEvent for the stored client application each time it
 * runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.application.ApplicationDisposedEvent;

class ApplicationDisposeTask implements Runnable {

    final GuiClientApplication application;

    ApplicationDisposeTask(GuiClientApplication application) {
        this.application = application;
    }

    public void run() {
        new ApplicationDisposedEvent(application).fire();
    }
}
