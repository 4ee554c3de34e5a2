package com.elrorio;

/**
 * Tells that a synchronization ended, and how many milliseconds it took.
 */
public class ElapsedTimeEvent {
    private final String source;
    private final String destination;
    private final long elapsedTime;

    public ElapsedTimeEvent(String source, String destination, long elapsedTime) {
        this.source = source;
        this.destination = destination;
        this.elapsedTime = elapsedTime;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
