package com.elrorio.inet;

/**
 * The number of bytes that may still be sent on a channel. Writers wait on it until it is increased.
 */
public class FlowWindow {

    private int count;

    public FlowWindow(long count) {
        this.count = (int) count;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void increase(int amount) {
        count += amount;
    }

    public synchronized void decrease(int amount) {
        count -= amount;
    }
}
