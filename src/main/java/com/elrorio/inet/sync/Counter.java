package com.elrorio.inet.sync;

/**
 * Hands out 0, 1, 2, ... to concurrent callers.
 */
public class Counter {
    private long value;

    public synchronized long next() {
        return value++;
    }
}
