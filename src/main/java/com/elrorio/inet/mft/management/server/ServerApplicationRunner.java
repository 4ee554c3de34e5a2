/*
 * Wraps one ServerApplication in a Runnable whose run method disposes it through
 * ServerApplication.disposeApplication.
 */
package com.elrorio.inet.mft.management.server;

class ServerApplicationRunner implements Runnable {

    final ServerApplication application;

    ServerApplicationRunner(ServerApplication application) {
        this.application = application;
    }

    public void run() {
        ServerApplication.disposeApplication(application);
    }
}
