package com.elrorio;

/**
 * Tells that the session of a transfer worker was kept alive.
 */
public class DataEvent {
    private final int worker;

    public DataEvent(int worker) {
        this.worker = worker;
    }

    public int getWorker() {
        return worker;
    }
}
