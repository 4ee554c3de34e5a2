package com.elrorio.inet;

/**
 * Reads the messages of a connection and routes them, until the connection closes.
 */
public class SchedulerRunnable implements Runnable {

    private final ChannelManager manager;

    public SchedulerRunnable(ChannelManager manager) {
        this.manager = manager;
    }

    public void run() {
        manager.readLoop();
    }
}
